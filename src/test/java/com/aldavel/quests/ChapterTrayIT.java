package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6: the chapter tray on examples/questbook.json. The widget is 212x120 at (264, 58), so the
 * tray shows 4 of its 5 rows (Getting Started, Welcome, Mining, Adventure, The Nether); its
 * footer arrow is at (268, 166); choosing a chapter closes the tray. Chapter icons: Welcome #4CAF50, The Nether #E53935.
 */
class ChapterTrayIT {
    @Test
    void trayOpensScrollsAndChoosesAChapter(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // 0.4416666 and 0.4444444 are 212/480 and 120/270 of the 480x270 GUI window, so the widget
        // is laid out at 212x120 and not at the stock 212x164.
        Files.writeString(dir.resolve("config/superior_quests_widget.json"), "{\"width\": 212, \"height\": 120, "
                + "\"relativeWidth\": 0.4416666, \"relativeHeight\": 0.4444444, \"collapsed\": false, \"embeddedShaderBackground\": true}");
        StandInRun run = StandInRun.run(dir, StandInRun.root().resolve("examples/questbook.json"), false,
                "questbook", "close", "inventory",
                "click 354 105",
                "click 272 170", "wait 400", "tick", "move 300 120", "shot open.png",
                "scroll 360 120 -1", "shot scrolled.png",
                "click 360 148", "wait 400", "tick", "move 0 0", "shot chosen.png", "quit");
        assertEquals(0, run.exitCode, run.toString());
        assertTrue(run.printed("quest opened: First Steps"), run.toString());

        BufferedImage open = ImageIO.read(dir.resolve("open.png").toFile());
        // This rectangle spans the icons of the rows the open tray shows.
        assertTrue(has(open, 0x4CAF50, 268, 90, 290, 162), "Welcome row");
        // Only 4 of the 5 rows fit, so the fifth row's icon must not appear until the scroll.
        assertFalse(has(open, 0xE53935, 268, 90, 290, 162), "The Nether row is below the tray's rows");
        assertTrue(has(ImageIO.read(dir.resolve("scrolled.png").toFile()), 0xE53935, 268, 90, 290, 162), "scrolled to The Nether");

        BufferedImage chosen = ImageIO.read(dir.resolve("chosen.png").toFile());
        assertTrue(has(chosen, 0xE53935, 268, 60, 282, 76), "header icon of The Nether");
        assertTrue(has(chosen, 0xB71C1C, 268, 78, 476, 164), "the map shows Into the Nether");
        assertFalse(has(chosen, 0x795548, 264, 58, 476, 178), "the quest detail of First Steps was closed");
    }

    /** Whether a pixel of the colour lies in the GUI rectangle (scale 2). */
    static boolean has(BufferedImage image, int rgb, int x1, int y1, int x2, int y2) {
        // Bounds are in GUI units with exclusive ends; each is doubled to screenshot pixels.
        for (int y = 2 * y1; y < 2 * y2; y++) {
            for (int x = 2 * x1; x < 2 * x2; x++) {
                // getRGB returns ARGB, so the alpha byte is masked off before comparing.
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }
}
