/*
 * Plain mutable settings for the quest widget, written to and read from JSON by the config manager
 * through its fields. Boxed fields (Double, Boolean) use null to mean "not set". The manager
 * clamps or replaces out-of-range values after loading and after each mutation.
 */
package com.aldavel.quests.client.config;

public final class SuperiorQuestsWidgetConfig {
    /**
     * A null value is treated as AUTO by both copy and the manager's sanitizer.
     */
    public enum PositionMode {
        AUTO,
        MANUAL
    }

    public static final int DEFAULT_WIDTH = 212;
    public static final int DEFAULT_HEIGHT = 164;
    public static final int DEFAULT_DETAIL_SLOT_SIZE = 18;
    public static final double DEFAULT_RESOURCE_ICON_SCALE = 0.89D;
    public static final boolean DEFAULT_PINNED_OUTSIDE_INVENTORY = false;
    public static final boolean DEFAULT_EMBEDDED_SHADER_BACKGROUND = true;
    /**
     * Bounds the manager clamps pinnedOpacity into; a non-positive value is first reset to the
     * 0.65 default.
     */
    public static final double MIN_PINNED_OPACITY = 0.15D;
    public static final double MAX_PINNED_OPACITY = 1.0D;
    public static final double DEFAULT_PINNED_OPACITY = 0.65D;

    public int manualX = 12;
    public int manualY = 12;
    public int width = DEFAULT_WIDTH;
    public int height = DEFAULT_HEIGHT;
    /**
     * All four relative values stay null until set. They count as a layout only when
     * hasRelativeLayout sees all four present with positive sizes.
     */
    public Double relativeX;
    public Double relativeY;
    public Double relativeWidth;
    public Double relativeHeight;
    public int detailSlotSize = DEFAULT_DETAIL_SLOT_SIZE;
    public double resourceIconScale = DEFAULT_RESOURCE_ICON_SCALE;
    public boolean collapsed = false;
    public boolean pinnedOutsideInventory = DEFAULT_PINNED_OUTSIDE_INVENTORY;
    /**
     * Boxed so a JSON file without this key loads as null. The manager uses that null to decide
     * whether to rewrite the file.
     */
    public Boolean embeddedShaderBackground;
    public double pinnedOpacity = DEFAULT_PINNED_OPACITY;
    public PositionMode positionMode = PositionMode.AUTO;

    /**
     * Field-by-field copy, so edits to the copy never reach the source. It also resolves a null
     * embeddedShaderBackground to the default and a null positionMode to AUTO, so a copy never
     * carries those two nulls.
     */
    public SuperiorQuestsWidgetConfig copy() {
        SuperiorQuestsWidgetConfig copy = new SuperiorQuestsWidgetConfig();
        copy.manualX = this.manualX;
        copy.manualY = this.manualY;
        copy.width = this.width;
        copy.height = this.height;
        copy.relativeX = this.relativeX;
        copy.relativeY = this.relativeY;
        copy.relativeWidth = this.relativeWidth;
        copy.relativeHeight = this.relativeHeight;
        copy.detailSlotSize = this.detailSlotSize;
        copy.resourceIconScale = this.resourceIconScale;
        copy.collapsed = this.collapsed;
        copy.pinnedOutsideInventory = this.pinnedOutsideInventory;
        copy.embeddedShaderBackground = this.embeddedShaderBackground == null
            ? DEFAULT_EMBEDDED_SHADER_BACKGROUND
            : this.embeddedShaderBackground;
        copy.pinnedOpacity = this.pinnedOpacity;
        copy.positionMode = this.positionMode == null ? PositionMode.AUTO : this.positionMode;
        return copy;
    }

    /**
     * Null falls back to the default of true.
     */
    public boolean isEmbeddedShaderBackgroundEnabled() {
        return this.embeddedShaderBackground == null
            ? DEFAULT_EMBEDDED_SHADER_BACKGROUND
            : this.embeddedShaderBackground;
    }

    /**
     * For example, relativeWidth 0.0 with the other three set gives false, as does any one of the
     * four being null.
     */
    public boolean hasRelativeLayout() {
        return this.relativeX != null
            && this.relativeY != null
            && this.relativeWidth != null
            && this.relativeHeight != null
            && this.relativeWidth > 0.0D
            && this.relativeHeight > 0.0D;
    }
}
