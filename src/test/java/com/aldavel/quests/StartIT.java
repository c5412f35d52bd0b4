package com.aldavel.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: Forge constructs the mod on the client, the U key is registered and setup loads the config. */
class StartIT {
    @Test
    void modStartsRegistersTheKeyAndCreatesTheConfig(@TempDir Path dir) throws Exception {
        StandInRun run = StandInRun.run(dir, null, false, "quit");
        assertEquals(0, run.exitCode, run.toString());
        // Even a bare "quit" run must construct the mod and write the config.
        assertTrue(run.printed("mod: superior_quests"), run.toString());
        // lines.contains needs the whole line to match, unlike printed().
        assertTrue(run.lines.contains("key mapping: key.superior_quests.toggle_widget = U (key.category.superior_quests)"), run.toString());
        assertTrue(Files.isRegularFile(dir.resolve("config/superior_quests_widget.json")), run.toString());
    }
}
