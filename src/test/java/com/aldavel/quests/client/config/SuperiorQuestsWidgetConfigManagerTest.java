/*
 * Each test goes through startWith, which optionally writes the JSON into the JUnit temp folder
 * and points SuperiorQuestsPlatform's config folder at it. It then clears the manager's static
 * initialized flag by reflection and calls init(), as a new game start does. The tests compare
 * get() with the file's text: defaults for a missing file, and saved changes kept across a restart
 * except pinnedOutsideInventory. They also cover out-of-range values repaired and rewritten, a
 * file with the shader flag left untouched, and unparseable JSON replaced by defaults.
 */
package com.aldavel.quests.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavel.quests.platform.SuperiorQuestsPlatform;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: config/superior_quests_widget.json, read as the client's setup reads it.
 */
class SuperiorQuestsWidgetConfigManagerTest {
    @TempDir
    Path configDir;

    /** What a new game start does: the store is loaded once from the config folder. */
    private Path startWith(String json) throws Exception {
        Path file = this.configDir.resolve("superior_quests_widget.json");
        if (json != null) {
            Files.writeString(file, json, StandardCharsets.UTF_8);
        }
        SuperiorQuestsPlatform.setConfigDirSupplier(() -> this.configDir);
        Field initialized = SuperiorQuestsWidgetConfigManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        SuperiorQuestsWidgetConfigManager.init();
        return file;
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    void missingFileIsWrittenWithDefaultsAndChangesAreSavedButNotThePin() throws Exception {
        Path file = startWith(null);
        assertTrue(Files.isRegularFile(file));
        assertEquals(212, read(file).get("width").getAsInt());
        assertEquals(0.65D, read(file).get("pinnedOpacity").getAsDouble());

        SuperiorQuestsWidgetConfigManager.mutateAndSave(config -> {
            config.collapsed = true;
            config.pinnedOutsideInventory = true;
            config.detailSlotSize = 30;
        });
        assertTrue(read(file).get("pinnedOutsideInventory").getAsBoolean());

        // After the restart, collapsed and detailSlotSize come back from the file, but
        // pinnedOutsideInventory reads false even though the file held it true.
        startWith(null);
        SuperiorQuestsWidgetConfig loaded = SuperiorQuestsWidgetConfigManager.get();
        assertTrue(loaded.collapsed);
        assertEquals(30, loaded.detailSlotSize);
        assertFalse(loaded.pinnedOutsideInventory);
    }

    @Test
    void outOfRangeFileWithoutShaderFlagIsSanitizedAndRewritten() throws Exception {
        Path file = startWith("{\"width\": 80, \"height\": 119, \"detailSlotSize\": 500, \"resourceIconScale\": 0.1,"
            + " \"pinnedOpacity\": -1, \"relativeX\": 3.5, \"relativeWidth\": 0, \"positionMode\": null}");
        // Examples of the repair: width 80 becomes the default 212, detailSlotSize 500 becomes 64,
        // relativeX 3.5 becomes 1.0, relativeWidth 0 becomes null and a null positionMode becomes
        // AUTO. A pinnedOpacity of -1 returns to the default 0.65, whereas 7.0 in a later test is
        // clamped to 1.0.
        SuperiorQuestsWidgetConfig loaded = SuperiorQuestsWidgetConfigManager.get();
        assertEquals(212, loaded.width);
        assertEquals(164, loaded.height);
        assertEquals(64, loaded.detailSlotSize);
        assertEquals(0.40D, loaded.resourceIconScale);
        assertEquals(0.65D, loaded.pinnedOpacity);
        assertEquals(1.0D, loaded.relativeX);
        assertNull(loaded.relativeWidth);
        assertEquals(SuperiorQuestsWidgetConfig.PositionMode.AUTO, loaded.positionMode);

        JsonObject rewritten = read(file);
        // The source had no embeddedShaderBackground key, and the rewritten file has it true along
        // with the repaired values.
        assertTrue(rewritten.get("embeddedShaderBackground").getAsBoolean());
        assertEquals(64, rewritten.get("detailSlotSize").getAsInt());
    }

    @Test
    void fileWithShaderFlagIsNotRewrittenAndOpacityIsClamped() throws Exception {
        String json = "{\"embeddedShaderBackground\": false, \"pinnedOpacity\": 7.0}";
        Path file = startWith(json);
        assertEquals(1.0D, SuperiorQuestsWidgetConfigManager.get().pinnedOpacity);
        assertFalse(SuperiorQuestsWidgetConfigManager.get().isEmbeddedShaderBackgroundEnabled());
        // Equal text shows the file was not rewritten, although the opacity in memory was clamped.
        assertEquals(json, Files.readString(file, StandardCharsets.UTF_8));
    }

    @Test
    void unreadableFileFallsBackToDefaults() throws Exception {
        Path file = startWith("{ not json");
        // The default width 212 also stands in the file, so the unreadable text was replaced.
        assertEquals(212, SuperiorQuestsWidgetConfigManager.get().width);
        assertEquals(212, read(file).get("width").getAsInt());
    }
}
