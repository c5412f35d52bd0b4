/*
 * Bundles the neutral and stylized button themes with the pressed text and glow colors. Null
 * themes are filled in from defaults, and both colors are masked to 24-bit RGB.
 */
package com.aldavel.quests.client.standalone.ui.primitives.button;

public record AuuiButtonChromeTheme(
        UiButtonTheme neutralTheme,
        UiButtonTheme stylizedTheme,
        int pressedTextRgb,
        int pressGlowRgb,
        Object stylizedHoverFx
) {
    public AuuiButtonChromeTheme {
        neutralTheme = neutralTheme == null ? UiButtonTheme.defaultAuuiNeutral() : neutralTheme;
        // The stylized theme falls back to the already resolved neutral theme, so it is never
        // null.
        stylizedTheme = stylizedTheme == null ? neutralTheme : stylizedTheme;
        pressedTextRgb &= 0xFFFFFF;
        pressGlowRgb &= 0xFFFFFF;
    }
}
