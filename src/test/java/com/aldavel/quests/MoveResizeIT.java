package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 5: dragging the header moves the widget and switches it to MANUAL; the footer handle
 * resizes it down to its 120x84 minimum; a new window size keeps the layout's fractions.
 * The widget starts at (264, 58) 212x164; dragged by (-50, +32) it is at (214, 90), with its
 * resize handle at (413, 242) 9x9; the handle dragged by (-40, -30) and then far up-left.
 */
class MoveResizeIT {
    @Test
    void dragMovesResizesAndKeepsFractions(@TempDir Path dir) throws Exception {
        // The header drag moves by (-50, +32). The round trip through 640x360 must restore the
        // exact numbers. The resize drag by (-40, -30) gives 172x134, and the far drag is held at
        // the 120x84 minimum. The position stays at 214, 90 throughout.
        StandInRun run = StandInRun.run(dir, null, false,
                "inventory", "drag 300 68 250 100", "jei",
                "window 640 360 2", "jei",
                "window 480 270 2", "jei",
                "drag 417 246 377 216", "jei",
                "drag 377 216 100 100", "jei", "quit");
        assertEquals(0, run.exitCode, run.toString());
        List<String> jei = run.lines.stream().filter(line -> line.startsWith("jei:")).toList();
        // The results are rounded to the nearest unit: 212*640/480 = 282.67 gives 283, and
        // 164*360/270 = 218.67 gives 219.
        assertEquals(List.of(
                "jei: InventoryScreen 214,90,212,164",
                // 214/480 and 212/480 of a 640-wide window, 90/270 and 164/270 of 360.
                "jei: InventoryScreen 285,120,283,219",
                "jei: InventoryScreen 214,90,212,164",
                "jei: InventoryScreen 214,90,172,134",
                "jei: InventoryScreen 214,90,120,84"), jei, run.toString());
        String config = Files.readString(dir.resolve("config/superior_quests_widget.json"));
        // Only a drag switches the mode, so this proves the header drag did.
        assertTrue(config.matches("(?s).*\"positionMode\":\\s*\"MANUAL\".*"), config);
    }
}
