/*
 * Holds the six RGB colors used for a button's fill, text, hover and disabled looks.
 */
package com.aldavel.quests.client.standalone.ui.primitives.button;

public record UiButtonTheme(
        int baseFillRgb,
        int textRgb,
        int hoverEdgeRgb,
        int hoverFillRgb,
        int disabledFillRgb,
        int disabledTextRgb
) {
    public UiButtonTheme {
        // Each color is masked to its low 24 bits, so passing 0xFF4E5054 as the base fill stores
        // 0x4E5054.
        baseFillRgb &= 0xFFFFFF;
        textRgb &= 0xFFFFFF;
        hoverEdgeRgb &= 0xFFFFFF;
        hoverFillRgb &= 0xFFFFFF;
        disabledFillRgb &= 0xFFFFFF;
        disabledTextRgb &= 0xFFFFFF;
    }

    /**
     * The chrome renderer and chrome theme use this palette whenever no theme is supplied.
     */
    public static UiButtonTheme defaultAuuiNeutral() {
        return new UiButtonTheme(
                0x4E5054,
                0xF2F5F9,
                0xD9E8F6,
                0x667891,
                0x3C4045,
                0x8D96A0
        );
    }
}
