package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: the widget is built beside the survival and the creative inventory and, with no quest
 * book, its body says the preview is unavailable. Window 480x270 at scale 2: survival container
 * 176x166 at (152, 52), creative 195x136 at (142, 67); the 212x164 widget is kept 4px inside the
 * window, at x 264 (y 58 and 73).
 */
class InventoryWidgetIT {
    @Test
    void widgetIsDrawnBesideBothInventories(@TempDir Path dir) throws Exception {
        // "move 0 0" keeps the pointer off the widget before the shot.
        StandInRun run = StandInRun.run(dir, null, false,
                "inventory", "move 0 0", "shot survival.png", "creative", "shot creative.png", "quit");
        assertEquals(0, run.exitCode, run.toString());
        assertFalse(run.printed("missing translation:"), run.toString());
        assertFalse(run.printed("missing texture:"), run.toString());
        assertWidget(ImageIO.read(dir.resolve("survival.png").toFile()), 58);
        assertWidget(ImageIO.read(dir.resolve("creative.png").toFile()), 73);
    }

    /** Compares GUI pixels (scale 2) of the widget right of the container with the bare background. */
    private static void assertWidget(BufferedImage image, int widgetY) {
        // 480 GUI columns at scale 2.
        assertEquals(960, image.getWidth());
        // GUI (20, 150) is left of both containers (152 and 142), so it shows the bare background.
        int background = image.getRGB(2 * 20, 2 * 150);
        // x 400 is right of both containers (they end at 328 and 337) and inside the widget's 264
        // to 476.
        assertNotEquals(background, image.getRGB(2 * 400, 2 * (widgetY + 5)), "header");
        assertNotEquals(background, image.getRGB(2 * 400, 2 * (widgetY + 100)), "body");
        // widgetY + 170 is below the 164-high widget.
        assertEquals(background, image.getRGB(2 * 400, 2 * (widgetY + 170)), "below the widget");
        // The "preview unavailable" text: light pixels in the body's first text rows.
        assertTrue(hasLightPixel(image, 270, widgetY + 28, 470, widgetY + 50), "preview unavailable text");
    }

    private static boolean hasLightPixel(BufferedImage image, int x1, int y1, int x2, int y2) {
        for (int y = 2 * y1; y < 2 * y2; y++) {
            for (int x = 2 * x1; x < 2 * x2; x++) {
                // Only the lowest (blue) byte is tested against 0xC0.
                if ((image.getRGB(x, y) & 0xFF) > 0xC0) {
                    return true;
                }
            }
        }
        return false;
    }
}
