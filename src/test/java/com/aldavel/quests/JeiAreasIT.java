package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 9: JEI's extra areas are the whole widget when expanded and the 24x20 handle when collapsed,
 * in the survival (container at 152, 52) and the creative inventory (container at 142, 67).
 */
class JeiAreasIT {
    @Test
    void extraAreasFollowTheWidget(@TempDir Path dir) throws Exception {
        StandInRun run = StandInRun.run(dir, null, false,
                "inventory", "jei", "key U", "tick", "jei",
                "creative", "jei", "key U", "tick", "jei",
                "close", "jei", "quit");
        assertEquals(0, run.exitCode, run.toString());
        List<String> jei = run.lines.stream().filter(line -> line.startsWith("jei:")).toList();
        // The collapsed state carries over from the survival to the creative inventory, so the
        // first creative line is already the handle. Closing the screen leaves no area.
        assertEquals(List.of(
                "jei: InventoryScreen 264,58,212,164",
                "jei: InventoryScreen 334,58,24,20",
                "jei: CreativeModeInventoryScreen 343,73,24,20",
                "jei: CreativeModeInventoryScreen 264,73,212,164",
                "jei: none"), jei, run.toString());
    }
}
