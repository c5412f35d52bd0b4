/*
 * Draws a button's background chrome in layers and reports where its content should sit and which
 * text color to use; drawing the text is left to the caller. Colors come from the chrome theme's
 * neutral UiButtonTheme, or from the default neutral theme when no chrome theme is given. The
 * texture preset and shadow flag pick a skin made of nine-slice specs. Layers go shadow, fill and
 * outline, then a hover overlay with a stronger outline, then a pressed accent along the lower
 * edges, each drawn over the last through SuperiorUiDraw.
 */
package com.aldavel.quests.client.standalone.ui.primitives.button;

import com.aldavel.quests.client.standalone.ui.draw.NineSliceTextureSpec;
import com.aldavel.quests.client.standalone.ui.draw.SuperiorUiDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

public final class AuuiButtonChromeRenderer {
    /**
     * The compact specs are sized for an 80 by 20 source; the hover spec is flat, so it stretches
     * as one center slice.
     */
    private static final NineSliceTextureSpec COMPACT_FILL = NineSliceTextureSpec.symmetric(texture("textures/gui/button/auui/default_mask.png"), 80, 20, 3);
    private static final NineSliceTextureSpec COMPACT_HOVER = NineSliceTextureSpec.flat(texture("textures/gui/button/auui/default_edge.png"), 80, 20);
    private static final NineSliceTextureSpec COMPACT_SHADOW = NineSliceTextureSpec.symmetric(texture("textures/gui/button/auui/default_shadow.png"), 80, 20, 3);

    /**
     * The wide specs use a 200 by 20 source with 3-pixel borders on all three layers.
     */
    private static final NineSliceTextureSpec WIDE_FILL = NineSliceTextureSpec.symmetric(texture("textures/gui/button/auui/options/options_button_mask.png"), 200, 20, 3);
    private static final NineSliceTextureSpec WIDE_HOVER = NineSliceTextureSpec.symmetric(texture("textures/gui/button/auui/options/options_button_edge.png"), 200, 20, 3);
    private static final NineSliceTextureSpec WIDE_SHADOW = NineSliceTextureSpec.symmetric(texture("textures/gui/button/auui/options/options_button_shadow.png"), 200, 20, 3);

    private AuuiButtonChromeRenderer() {
    }

    public static AuuiButtonRenderResult render(
            final GuiGraphics graphics,
            final Rect2i bounds,
            final float hoverProgress,
            final boolean active,
            final boolean pressed,
            final boolean selectedStyle,
            final boolean shadowed,
            final AuuiButtonStyle style,
            final AuuiButtonTexturePreset texturePreset,
            final AuuiButtonChromeTheme theme,
            final Object particles
    ) {
        final UiButtonTheme safeTheme = theme == null ? UiButtonTheme.defaultAuuiNeutral() : theme.neutralTheme();
        if (graphics == null || bounds == null || bounds.m_110090_() <= 0 || bounds.m_110091_() <= 0) {
            // An empty or missing target still returns a result, with both y values 0 and the
            // normal text color, so callers always get something to lay out with.
            return new AuuiButtonRenderResult(0, 0, safeTheme.textRgb());
        }

        // Hover progress of 0.01 or less counts as not hovered.
        final boolean hovered = hoverProgress > 0.01F;
        final boolean engaged = hovered || pressed || selectedStyle;
        final int visualY = bounds.m_110086_();
        // Content drops one pixel when the button is hovered, pressed or selected, while the body
        // drops and shrinks by one pixel only when pressed or selected. For example, bounds at y
        // 40 with height 20 give body y 41, height 19 and content y 41 when pressed; when only
        // hovered they give body y 40, height 20 and content y 41.
        final int contentY = visualY + (engaged ? 1 : 0);
        final int bodyY = visualY + ((pressed || selectedStyle) ? 1 : 0);
        // The height is floored at 1, so a 1-pixel button that is pressed still gets a body.
        final int bodyHeight = Math.max(1, bounds.m_110091_() - ((pressed || selectedStyle) ? 1 : 0));
        final int fillRgb = active ? (hovered ? safeTheme.hoverFillRgb() : safeTheme.baseFillRgb()) : safeTheme.disabledFillRgb();
        // Border alpha is 216 at rest, 190 when hovered and 146 when disabled; a disabled border
        // uses the disabled text color.
        final int borderArgb = withAlpha(active ? safeTheme.hoverEdgeRgb() : safeTheme.disabledTextRgb(), active ? (hovered ? 190 : 216) : 146);
        // Pressed or selected text uses the chrome theme's pressed color when a theme exists;
        // otherwise it uses the neutral text color.
        final int textRgb = active
                ? ((pressed || selectedStyle) ? (theme == null ? safeTheme.textRgb() : theme.pressedTextRgb()) : safeTheme.textRgb())
                : safeTheme.disabledTextRgb();

        final ButtonSkin skin = resolveSkin(texturePreset, shadowed);
        // The shadow is tinted black at alpha 0.20, or 0.12 when inactive. drawTexturedLayer
        // returns on a null spec, so an unshadowed skin draws no shadow.
        drawTexturedLayer(graphics, skin.shadowTexture(), bounds.m_110085_(), bodyY, bounds.m_110090_(), bodyHeight, 0x000000, active ? 0.20F : 0.12F);
        drawTexturedLayer(graphics, skin.fillTexture(), bounds.m_110085_(), bodyY, bounds.m_110090_(), bodyHeight, fillRgb, 1.0F);
        SuperiorUiDraw.drawBorder(graphics, bounds.m_110085_(), bodyY, bounds.m_110090_(), bodyHeight, borderArgb);

        if (active && hovered) {
            // The overlay tint moves the hover edge color 24% toward white; with the default edge
            // 0xD9E8F6 this gives 0xE2EEF8.
            final int overlayRgb = mixRgb(safeTheme.hoverEdgeRgb(), 0xFFFFFF, 0.24F);
            drawTexturedLayer(graphics, skin.hoverTexture(), bounds.m_110085_(), bodyY, bounds.m_110090_(), bodyHeight, overlayRgb, 0.42F);
            SuperiorUiDraw.drawBorder(graphics, bounds.m_110085_(), bodyY, bounds.m_110090_(), bodyHeight, withAlpha(safeTheme.hoverEdgeRgb(), 200));
        }

        if (active && (pressed || selectedStyle)) {
            // Without a chrome theme, the accent falls back to the neutral hover edge color.
            drawPressedLowerAccent(graphics, bounds.m_110085_(), bodyY, bounds.m_110090_(), bodyHeight, theme == null ? safeTheme.hoverEdgeRgb() : theme.pressGlowRgb());
        }
        return new AuuiButtonRenderResult(visualY, contentY, textRgb);
    }

    private static ButtonSkin resolveSkin(final AuuiButtonTexturePreset texturePreset, final boolean shadowed) {
        // A null preset falls back to the wide options skin.
        return switch (texturePreset == null ? AuuiButtonTexturePreset.OPTIONS_NINE_SLICE : texturePreset) {
            case COMPACT -> new ButtonSkin(COMPACT_FILL, COMPACT_HOVER, shadowed ? COMPACT_SHADOW : null);
            case OPTIONS_NINE_SLICE -> new ButtonSkin(WIDE_FILL, WIDE_HOVER, shadowed ? WIDE_SHADOW : null);
        };
    }

    private static void drawPressedLowerAccent(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final int highlightRgb
    ) {
        // Both sides must exceed 2 pixels so the inset bottom lines and the side strips have room.
        if (width <= 2 || height <= 2) {
            return;
        }

        // The side accents cover the lower half and start at least one pixel below the top; for
        // example, height 19 starts them at y + 9.
        final int lowerStartY = y + Math.max(1, height / 2);
        graphics.m_280509_(x, lowerStartY, x + 1, y + height, withAlpha(mixRgb(highlightRgb, 0xFFFFFF, 0.10F), 86));
        graphics.m_280509_(x + width - 1, lowerStartY, x + width, y + height, withAlpha(mixRgb(highlightRgb, 0xFFFFFF, 0.10F), 86));
        // Two bottom lines are inset one pixel from each side. The second-to-last row uses the
        // plain highlight at alpha 74; the last row moves it 18% toward white at alpha 116.
        graphics.m_280509_(x + 1, y + height - 2, x + width - 1, y + height - 1, withAlpha(highlightRgb, 74));
        graphics.m_280509_(x + 1, y + height - 1, x + width - 1, y + height, withAlpha(mixRgb(highlightRgb, 0xFFFFFF, 0.18F), 116));
    }

    private static void drawTexturedLayer(
            final GuiGraphics graphics,
            final NineSliceTextureSpec texture,
            final int x,
            final int y,
            final int width,
            final int height,
            final int tintRgb,
            final float alpha
    ) {
        if (graphics == null || texture == null || width <= 0 || height <= 0) {
            return;
        }
        SuperiorUiDraw.drawNineSlice(graphics, x, y, width, height, texture, tintRgb, alpha);
    }

    private static ResourceLocation texture(final String path) {
        // Every chrome texture resolves under the superior_quests namespace.
        return ResourceLocation.fromNamespaceAndPath("superior_quests", path);
    }

    private static int red(final int rgb) {
        return (rgb >> 16) & 0xFF;
    }

    private static int green(final int rgb) {
        return (rgb >> 8) & 0xFF;
    }

    private static int blue(final int rgb) {
        return rgb & 0xFF;
    }

    private static float clamp(final float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Any existing alpha byte is replaced, and only the low 8 bits of alpha are kept; for example,
     * withAlpha(0xD9E8F6, 200) gives 0xC8D9E8F6.
     */
    private static int withAlpha(final int rgb, final int alpha) {
        return ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * This is a linear per-channel blend. For example, mixing 0x000000 toward 0xFFFFFF by 0.5
     * gives 127.5 per channel, rounded to 0x808080.
     */
    private static int mixRgb(final int fromRgb, final int toRgb, final float amount) {
        // The amount is clamped first, so no channel can move past either endpoint.
        final float clamped = clamp(amount);
        final int red = Math.round(red(fromRgb) + (red(toRgb) - red(fromRgb)) * clamped);
        final int green = Math.round(green(fromRgb) + (green(toRgb) - green(fromRgb)) * clamped);
        final int blue = Math.round(blue(fromRgb) + (blue(toRgb) - blue(fromRgb)) * clamped);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Groups the three nine-slice layers of one preset; shadowTexture is null when no shadow was
     * requested.
     */
    private record ButtonSkin(
            NineSliceTextureSpec fillTexture,
            NineSliceTextureSpec hoverTexture,
            NineSliceTextureSpec shadowTexture
    ) {
    }
}
