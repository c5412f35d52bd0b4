package com.aldavel.quests;

import static com.aldavel.quests.ChapterTrayIT.has;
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
 * Job 8: the pinned HUD, widget 212x164 at (264, 58) on examples/questbook.json (chapter Welcome,
 * icon #4CAF50 at (269, 63); quest "First Steps" at (346, 119)). The opacity slider runs along the
 * footer from x 283 to 457; the pin button is at (446, 63), the stale marker (#E6C45A) at the
 * widget's top-right corner; the pinned tooltip's box is #100010 at full opacity. Progress while
 * the quest book is open leaves its chapter list (rows #262A36) open; in a 320x180 window the HUD
 * is laid out again from its fractions, its header icon at (181, 43).
 */
class PinnedHudIT {
    @Test
    void pinnedSnapshotShowsOnTheHud(@TempDir Path dir) throws Exception {
        // 456 215 is at the right end of the footer slider (283 to 457), giving opacity 1.0, shown
        // as "Transparency: 0%". 452 69 hits the pin button at (446, 63). Progress 207 is in
        // another chapter and 202 is in the snapshot's chapter.
        StandInRun run = StandInRun.run(dir, StandInRun.root().resolve("examples/questbook.json"), false,
                "questbook", "close", "inventory", "click 346 68",
                "click 456 215", "move 456 215", "frame",
                "click 452 69", "move 300 200", "frame",
                "hold shift", "click 354 127 2", "let shift",
                "close", "shot hud.png",
                "progress 207 1", "shot other.png",
                "progress 202 20", "shot stale.png",
                "questbook", "click 10 10", "progress 203 1", "shot book.png", "close", "window 320 180 2", "shot small.png", "quit");
        assertEquals(0, run.exitCode, run.toString());
        assertTrue(run.printed("tooltip: Transparency: 0%"), run.toString());
        assertTrue(run.printed("progress: 202 = 20"), run.toString());
        // The slider value is saved, unlike the pin itself.
        assertTrue(Files.readString(dir.resolve("config/superior_quests_widget.json")).contains("\"pinnedOpacity\": 1.0"));

        BufferedImage hud = ImageIO.read(dir.resolve("hud.png").toFile());
        assertTrue(has(hud, 0x4CAF50, 268, 62, 282, 76), "the snapshot's header, drawn at opacity 1.0");
        assertTrue(has(hud, 0x100010, 360, 108, 460, 140), "the pinned tooltip");
        // This rectangle is the widget's top-right corner, where the stale marker is drawn.
        assertFalse(has(hud, 0xE6C45A, 440, 58, 476, 78), "fresh snapshot");
        assertFalse(has(ImageIO.read(dir.resolve("other.png").toFile()), 0xE6C45A, 440, 58, 476, 78), "progress in another chapter");
        assertTrue(has(ImageIO.read(dir.resolve("stale.png").toFile()), 0xE6C45A, 440, 58, 476, 78), "stale marker");
        assertTrue(has(ImageIO.read(dir.resolve("book.png").toFile()), 0x262A36, 20, 30, 60, 50), "the quest book's chapter list stays open");
        BufferedImage small = ImageIO.read(dir.resolve("small.png").toFile());
        // From the fractions, 264 and 58 scaled by 2/3 give about 176 and 39; the icon's 5px inset
        // puts it near (181, 43). It must not still sit right of x 200.
        assertTrue(has(small, 0x4CAF50, 170, 36, 200, 60) && !has(small, 0x4CAF50, 200, 36, 320, 80), "the HUD re-laid in the smaller window");
    }
}
