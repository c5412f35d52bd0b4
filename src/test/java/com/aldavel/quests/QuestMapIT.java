package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 7: the quest map in the 212x164 widget at (264, 58), examples/questbook.json. At the stock
 * zoom 16 the quest "First Steps" (icon #8BC34A) sits at (346, 119); its detail shows the task
 * "Gather logs" (#795548) and the reward "Bread" (#FFC107). The quest book is left with the mouse
 * over its chapter list, which must not keep the map's tooltips from showing.
 */
class QuestMapIT {
    @Test
    void mapPansZoomsAndOpensQuestsInsideTheWidget(@TempDir Path dir) throws Exception {
        // The book is closed with the mouse over its chapter list. One step then thirty more: 16
        // plus 31 steps of 4 (as in CqaCompatIT) is the zoom 140 used below. The second identical
        // drag is the one measured.
        StandInRun run = StandInRun.run(dir, StandInRun.root().resolve("examples/questbook.json"), false,
                "questbook", "move 10 100", "frame", "close", "inventory", "click 346 68",
                "move 354 127", "frame",
                "click 354 127", "move 300 200", "shot detail.png",
                "hold shift", "scroll 370 130 1", "scroll 370 130 1", "let shift",
                "hold ctrl", "scroll 370 130 1", "let ctrl",
                "click 280 100", "shot closed.png",
                "scroll 330 170 1", "shot zoomed.png",
                "scroll 330 170 10", "scroll 330 170 10", "scroll 330 170 10",
                "drag 300 180 330 210", "shot before.png", "drag 300 180 330 210", "shot panned.png", "quit");
        assertEquals(0, run.exitCode, run.toString());
        assertTrue(run.printed("tooltip: First Steps | Progress: 100%"), run.toString());
        assertTrue(run.printed("quest opened: First Steps"), run.toString());
        List<String> screens = run.lines.stream().filter(line -> line.startsWith("screen:")).toList();
        // Clicking a quest must open its detail in the widget, never switch to the quest book
        // screen.
        assertEquals("screen: InventoryScreen", screens.get(screens.size() - 1), "the quest book did not open");

        BufferedImage detail = image(dir, "detail.png");
        assertTrue(count(detail, 0x795548) > 0 && count(detail, 0xFFC107) > 0, "task and reward slots");
        BufferedImage closed = image(dir, "closed.png");
        // 280 100 lies beside the detail, so no task pixel may remain.
        assertEquals(0, count(closed, 0x795548), "a click beside the detail closed it");
        // More icon pixels mean the icon is drawn larger.
        assertTrue(count(image(dir, "zoomed.png"), 0x8BC34A) > count(closed, 0x8BC34A), "zoomed in");
        // At zoom 140 the frame (#3CB043) of the finished quest "First Steps" shows at the preview's top.
        assertEquals(maxX(image(dir, "before.png"), 0x3CB043) + 60, maxX(image(dir, "panned.png"), 0x3CB043), "panned 30 right");

        String config = Files.readString(dir.resolve("config/superior_quests_widget.json"));
        assertTrue(config.contains("\"detailSlotSize\": 20"), config);
        assertTrue(config.contains("\"resourceIconScale\": 1.0"), config);
    }

    private static BufferedImage image(Path dir, String name) throws Exception {
        return ImageIO.read(dir.resolve(name).toFile());
    }

    /**
     * Counts over the whole screenshot in pixels, with alpha masked off.
     */
    private static int count(BufferedImage image, int rgb) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                n += (image.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    private static int maxX(BufferedImage image, int rgb) {
        int max = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                max = (image.getRGB(x, y) & 0xFFFFFF) == rgb ? Math.max(max, x) : max;
            }
        }
        return max;
    }
}
