/*
 * Plays one command script twice through StandInRun, once with --cqa and once without, each in its
 * own subfolder of the temp directory, then compares printed lines and screenshot pixels. Only the
 * flagged run may print "cqa" lines: zoom easing, a kept wheel step, and panel animation switched
 * off after a quest opens and on again later. Its map shot must also differ from the plain body
 * colour. Both runs must draw First Steps larger after zooming.
 */
package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 10: the same play with the Certain Questing Additions stand-in (--cqa) and without it. In a 640x360
 * window the widget's map shows First Steps at (496, 164); a click at (425, 180) is beside its detail.
 */
class CqaCompatIT {
    /**
     * After the first shot, the click at (504, 172) opens First Steps and the one at (425, 180)
     * closes its detail. The first wheel step gets eight frames to settle and the second only one,
     * so the third arrives while the zoom is still easing.
     */
    private static final String[] PLAY = {"window 640 360 2", "questbook", "close", "inventory", "shot map.png",
        "click 504 172", "click 425 180", "scroll 500 150 1", "frame 8", "shot zoomed.png",
        "scroll 500 150 1", "frame", "scroll 500 150 1", "frame 12", "questbook", "frame", "quit"};
    private static final int WIDGET_BODY = 0x272B30;

    @Test
    void compatDrivesZoomPanelAnimationAndBackgroundOnlyWhenPresent(@TempDir Path dir) throws Exception {
        Path book = StandInRun.root().resolve("examples/questbook.json");
        StandInRun with = StandInRun.run(dir.resolve("with"), book, true, PLAY);
        StandInRun without = StandInRun.run(dir.resolve("without"), book, false, PLAY);
        assertEquals(0, with.exitCode, with.toString());
        assertEquals(0, without.exitCode, without.toString());

        // indexOf gives -1 for a missing line, so these checks test presence and order at once.
        int zoomSet = with.lines.indexOf("cqa animator: 16.0 -> 20.0");
        assertTrue(zoomSet >= 0 && with.lines.indexOf("cqa animator: reached 20.0") > zoomSet, with.toString());
        assertTrue(with.printed("cqa animator: reached 28.0"), "a wheel step made while the animation runs is kept");
        int opened = with.lines.indexOf("quest opened: First Steps");
        int off = with.lines.indexOf("cqa panel animation: off");
        assertTrue(opened >= 0 && off > opened && with.lines.indexOf("cqa panel animation: on") > off, with.toString());
        // Screenshots are at scale 2, so image pixel (840, 260) is GUI point (420, 130), inside
        // the map.
        assertNotEquals(WIDGET_BODY, pixel(with, "map.png", 840, 260), "shader background behind the preview");

        assertFalse(without.printed("cqa"), without.toString());
        assertEquals(WIDGET_BODY, pixel(without, "map.png", 840, 260));
        for (StandInRun run : new StandInRun[] {with, without}) {
            // Image pixel (983, 320) is GUI point (491, 160), near First Steps at (496, 164).
            assertNotEquals(0x3CB043, pixel(run, "map.png", 983, 320));
            assertEquals(0x3CB043, pixel(run, "zoomed.png", 983, 320), "First Steps drawn larger after the zoom");
        }
    }

    private static int pixel(StandInRun run, String shot, int x, int y) throws Exception {
        // The & 0xFFFFFF drops the alpha byte, so the value matches 24-bit colour constants.
        return ImageIO.read(new File(run.gameDir.toFile(), shot)).getRGB(x, y) & 0xFFFFFF;
    }
}
