/*
 * Keeps one widget config per process, loaded lazily from a JSON file on first access and
 * sanitized after loading and after every mutation. Readers get copies from get. Changes go
 * through mutate or mutateAndSave, which apply a consumer to the live instance and then sanitize
 * it. The public methods synchronize on the class, so loading, mutation and saving never
 * interleave. Write failures are logged rather than thrown, so the in-memory state survives them.
 */
package com.aldavel.quests.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldavel.quests.SuperiorQuestsMod;
import com.aldavel.quests.client.widget.EmbeddedQuestUiSettings;
import com.aldavel.quests.platform.SuperiorQuestsPlatform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

public final class SuperiorQuestsWidgetConfigManager {
    /**
     * Writes indented JSON and leaves characters such as < and > unescaped.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * The live instance; get hands out copies, while mutate passes this object itself to the
     * consumer.
     */
    private static SuperiorQuestsWidgetConfig config = new SuperiorQuestsWidgetConfig();
    /**
     * Set only after loadFromDisk returns, so a second init call does nothing.
     */
    private static boolean initialized;

    private SuperiorQuestsWidgetConfigManager() {}

    /**
     * Idempotent; the first call may also write the file when loading creates or repairs it.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        loadFromDisk();
        initialized = true;
    }

    /**
     * Returns a copy, so changing it has no effect until applied through mutate.
     */
    public static synchronized SuperiorQuestsWidgetConfig get() {
        ensureInitialized();
        return config.copy();
    }

    /**
     * A null mutator still forces initialization but changes nothing. Values the mutator sets out
     * of range are corrected afterwards; for example, pinnedOpacity 2.0 becomes 1.0. Nothing is
     * written to disk here.
     */
    public static synchronized void mutate(Consumer<SuperiorQuestsWidgetConfig> mutator) {
        ensureInitialized();
        if (mutator == null) {
            return;
        }
        mutator.accept(config);
        sanitizeInPlace(config);
    }

    /**
     * Class-level locks are reentrant, so the nested mutate and save calls run under the lock this
     * method already holds.
     */
    public static synchronized void mutateAndSave(Consumer<SuperiorQuestsWidgetConfig> mutator) {
        mutate(mutator);
        save();
    }

    public static synchronized void save() {
        ensureInitialized();
        saveInternal();
    }

    /**
     * Creates the config directory if needed; an IOException is only logged.
     */
    private static void saveInternal() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(config), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            SuperiorQuestsMod.LOGGER.warn("Failed to save widget config at {}", path, ex);
        }
    }

    /**
     * Only reached from synchronized methods, so this check runs under the class lock.
     */
    private static void ensureInitialized() {
        if (!initialized) {
            init();
        }
    }

    /**
     * A missing file yields sanitized defaults that are written out at once. A parsed file is
     * sanitized and then has its pin cleared. Any failure while reading or parsing replaces both
     * the config and the file with defaults.
     */
    private static void loadFromDisk() {
        Path path = configPath();
        if (!Files.isRegularFile(path)) {
            config = new SuperiorQuestsWidgetConfig();
            sanitizeInPlace(config);
            saveInternal();
            return;
        }

        try {
            String raw = Files.readString(path, StandardCharsets.UTF_8);
            SuperiorQuestsWidgetConfig loaded = GSON.fromJson(raw, SuperiorQuestsWidgetConfig.class);
            // Must be computed before sanitizing, because sanitizeInPlace fills in
            // embeddedShaderBackground and would hide that the key was missing.
            boolean rewriteConfig = loaded == null || loaded.embeddedShaderBackground == null;
            config = loaded == null ? new SuperiorQuestsWidgetConfig() : loaded;
            sanitizeInPlace(config);
            // The outside-inventory pin is never restored from disk.
            config.pinnedOutsideInventory = false;
            if (rewriteConfig) {
                saveInternal();
            }
        } catch (Exception ex) {
            SuperiorQuestsMod.LOGGER.warn("Failed to load widget config at {}. Falling back to defaults.", path, ex);
            config = new SuperiorQuestsWidgetConfig();
            sanitizeInPlace(config);
            saveInternal();
        }
    }

    private static Path configPath() {
        return SuperiorQuestsPlatform.configDir().resolve("superior_quests_widget.json");
    }

    /**
     * Width below 96 or height below 120 is reset to the default rather than raised to the
     * minimum; a width of 80 becomes 212. Opacity at or below zero becomes 0.65 before clamping,
     * so 0.0 gives 0.65, 0.05 gives 0.15 and 3.0 gives 1.0.
     */
    private static void sanitizeInPlace(SuperiorQuestsWidgetConfig state) {
        if (state.positionMode == null) {
            state.positionMode = SuperiorQuestsWidgetConfig.PositionMode.AUTO;
        }
        if (state.width < 96) {
            state.width = SuperiorQuestsWidgetConfig.DEFAULT_WIDTH;
        }
        if (state.height < 120) {
            state.height = SuperiorQuestsWidgetConfig.DEFAULT_HEIGHT;
        }
        state.relativeX = sanitizeRelativePosition(state.relativeX);
        state.relativeY = sanitizeRelativePosition(state.relativeY);
        state.relativeWidth = sanitizeRelativeSize(state.relativeWidth);
        state.relativeHeight = sanitizeRelativeSize(state.relativeHeight);
        state.detailSlotSize = EmbeddedQuestUiSettings.sanitizeSlotSize(state.detailSlotSize);
        state.resourceIconScale = EmbeddedQuestUiSettings.sanitizeResourceIconScale(state.resourceIconScale);
        if (state.embeddedShaderBackground == null) {
            state.embeddedShaderBackground = SuperiorQuestsWidgetConfig.DEFAULT_EMBEDDED_SHADER_BACKGROUND;
        }
        if (state.pinnedOpacity <= 0.0D) {
            state.pinnedOpacity = SuperiorQuestsWidgetConfig.DEFAULT_PINNED_OPACITY;
        }
        state.pinnedOpacity = Math.max(
            SuperiorQuestsWidgetConfig.MIN_PINNED_OPACITY,
            Math.min(SuperiorQuestsWidgetConfig.MAX_PINNED_OPACITY, state.pinnedOpacity)
        );
    }

    /**
     * Null, NaN and infinite values become null; other values are clamped to 0..1, so -0.2 gives
     * 0.0 and 1.5 gives 1.0.
     */
    private static Double sanitizeRelativePosition(Double value) {
        if (value == null || !Double.isFinite(value)) {
            return null;
        }
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    /**
     * Zero or negative sizes become null, which makes hasRelativeLayout false. Larger sizes are
     * capped, so 1.3 gives 1.0.
     */
    private static Double sanitizeRelativeSize(Double value) {
        if (value == null || !Double.isFinite(value) || value <= 0.0D) {
            return null;
        }
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
