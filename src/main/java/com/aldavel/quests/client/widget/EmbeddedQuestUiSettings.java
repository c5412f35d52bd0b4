/*
 * Holds two process-wide UI tuning values, a slot size and a resource icon scale, in volatile
 * static fields so that a reading thread sees the latest stored value. apply passes each value
 * through its sanitizer before storing it. iconSizeForBox turns the current scale into a pixel
 * size for a given box.
 */
package com.aldavel.quests.client.widget;

import net.minecraft.util.Mth;

/**
 * Runtime UI tuning for the embedded quests view.
 */
public final class EmbeddedQuestUiSettings {
    public static final int DEFAULT_SLOT_SIZE = 18;
    public static final int MIN_SLOT_SIZE = 12;
    public static final int MAX_SLOT_SIZE = 64;

    public static final double DEFAULT_RESOURCE_ICON_SCALE = 0.89D;
    public static final double MIN_RESOURCE_ICON_SCALE = 0.40D;
    public static final double MAX_RESOURCE_ICON_SCALE = 3.00D;

    /**
     * Starts at the default; only apply changes it.
     */
    private static volatile int slotSize = DEFAULT_SLOT_SIZE;
    private static volatile double resourceIconScale = DEFAULT_RESOURCE_ICON_SCALE;

    private EmbeddedQuestUiSettings() {
    }

    public static int getSlotSize() {
        return slotSize;
    }

    public static double getResourceIconScale() {
        return resourceIconScale;
    }

    public static void apply(int newSlotSize, double newResourceIconScale) {
        // The two fields are written one after the other, so a reader between the writes can see
        // the new slot size with the old scale.
        slotSize = sanitizeSlotSize(newSlotSize);
        resourceIconScale = sanitizeResourceIconScale(newResourceIconScale);
    }

    public static int sanitizeSlotSize(int value) {
        return Mth.m_14045_(value, MIN_SLOT_SIZE, MAX_SLOT_SIZE);
    }

    public static double sanitizeResourceIconScale(double value) {
        // NaN and the infinities are replaced by the default scale before any bound is applied.
        if (!Double.isFinite(value)) {
            return DEFAULT_RESOURCE_ICON_SCALE;
        }
        return Mth.m_14008_(value, MIN_RESOURCE_ICON_SCALE, MAX_RESOURCE_ICON_SCALE);
    }

    /**
     * Example: a 20 by 16 box uses its smaller side, 16. The default scale 0.89 gives round(14.24)
     * = 14 and maxAllowed is 48, so 14, 4 and 48 go to Mth.m_14045_. A zero or negative side
     * counts as 1, which makes scaled 4.
     */
    public static int iconSizeForBox(int width, int height, int fallback) {
        int minSide = Math.max(1, Math.min(width, height));
        int scaled = Math.max(4, (int) Math.round(minSide * resourceIconScale));
        int maxAllowed = Math.max(4, minSide * 3);
        return Mth.m_14045_(
                scaled,
                4,
                maxAllowed > 0 ? maxAllowed : Math.max(4, fallback));
    }
}
