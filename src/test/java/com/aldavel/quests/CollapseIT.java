package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 4: the minimize button collapses on release, the Q handle expands, the U key toggles (a
 * press on the bare HUD does nothing, now or later); a click sound plays and the state is saved. Survival widget at (264, 58) 212x164: minimize button
 * at (460, 62) 12x12; collapsed handle at (334, 58) 24x20.
 */
class CollapseIT {
    private static final String EXPANDED = "jei: InventoryScreen 264,58,212,164";
    private static final String COLLAPSED = "jei: InventoryScreen 334,58,24,20";

    /**
     * The first "key U" comes before any inventory is open. If the bare HUD toggled, the first jei
     * line would already be collapsed.
     */
    @Test
    void collapseExpandAndToggle(@TempDir Path dir) throws Exception {
        // The jei line between press and release must still be expanded, because collapsing waits
        // for the release. 346 68 lies inside the 24x20 handle at (334, 58).
        StandInRun run = StandInRun.run(dir, null, false,
                "key U", "tick", "inventory", "press 466 68 0", "jei", "release 466 68 0", "jei",
                "click 346 68", "jei", "key U", "tick", "jei", "quit");
        assertEquals(0, run.exitCode, run.toString());
        List<String> jei = run.lines.stream().filter(line -> line.startsWith("jei:")).toList();
        assertEquals(List.of(EXPANDED, COLLAPSED, EXPANDED, COLLAPSED), jei, run.toString());
        // Only two sounds across three toggles: the minimize button and the handle click. The U
        // toggle adds none to this count.
        assertEquals(2, run.lines.stream().filter(line -> line.equals("sound: superior_quests:button_click")).count(), run.toString());
        // The last toggle left the widget collapsed, and the file must hold that.
        assertTrue(Files.readString(dir.resolve("config/superior_quests_widget.json")).matches("(?s).*\"collapsed\":\\s*true.*"));
    }
}
