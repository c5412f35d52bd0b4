/*
 * Provides static GUI drawing helpers: a one-pixel rectangle outline, text centered in a box, and
 * nine-slice texture drawing. The public nine-slice overloads default to a white tint and alpha 1,
 * unpack a Rect2i into x, y, width and height, and choose whether the center patch is drawn. All
 * of them then funnel into one private routine. That routine caps the borders to fit the target,
 * enables blending, sets the tint, issues up to nine textured calls, one per slice, and resets the
 * color and blending in a finally block.
 */
package com.aldavel.quests.client.standalone.ui.draw;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

public final class SuperiorUiDraw {
    private SuperiorUiDraw() {
    }

    public static void drawBorder(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final int argb
    ) {
        // A size of 1 or less is skipped. Each edge is one pixel thick, and the corner pixels are
        // covered by both a horizontal and a vertical strip.
        if (graphics == null || width <= 1 || height <= 1) {
            return;
        }

        graphics.m_280509_(x, y, x + width, y + 1, argb);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, argb);
        graphics.m_280509_(x, y, x + 1, y + height, argb);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, argb);
    }

    public static void drawCenteredText(
            final GuiGraphics graphics,
            final Font font,
            final Component text,
            final int x,
            final int y,
            final int width,
            final int height,
            final int color
    ) {
        if (graphics == null || font == null || text == null || width <= 0 || height <= 0) {
            return;
        }

        // Offsets are clamped at zero, so text wider or taller than the box starts at the box's
        // left or top edge. For example, a box width of 100 and text 40 wide gives x + 30.
        final int textX = x + Math.max(0, (width - font.m_92852_(text)) / 2);
        final int textY = y + Math.max(0, (height - font.f_92710_) / 2);
        graphics.m_280614_(font, text, textX, textY, color, false);
    }

    public static void drawNineSlice(
            final GuiGraphics graphics,
            final Rect2i bounds,
            final NineSliceTextureSpec textureSpec
    ) {
        // White at alpha 1 is the default tint for every overload that omits one.
        drawNineSlice(graphics, bounds, textureSpec, 0xFFFFFF, 1.0F);
    }

    public static void drawNineSlice(
            final GuiGraphics graphics,
            final Rect2i bounds,
            final NineSliceTextureSpec textureSpec,
            final int tintRgb,
            final float alpha
    ) {
        if (bounds == null) {
            return;
        }
        // A null Rect2i is caught here, before its accessors are called.
        drawNineSlice(graphics, bounds.m_110085_(), bounds.m_110086_(), bounds.m_110090_(), bounds.m_110091_(), textureSpec, tintRgb, alpha);
    }

    public static void drawNineSlice(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final NineSliceTextureSpec textureSpec
    ) {
        drawNineSlice(graphics, x, y, width, height, textureSpec, 0xFFFFFF, 1.0F);
    }

    public static void drawNineSlice(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final NineSliceTextureSpec textureSpec,
            final int tintRgb,
            final float alpha
    ) {
        drawNineSlice(graphics, x, y, width, height, textureSpec, tintRgb, alpha, true);
    }

    public static void drawNineSliceBorder(
            final GuiGraphics graphics,
            final Rect2i bounds,
            final NineSliceTextureSpec textureSpec,
            final int tintRgb,
            final float alpha
    ) {
        if (bounds == null) {
            return;
        }
        drawNineSliceBorder(graphics, bounds.m_110085_(), bounds.m_110086_(), bounds.m_110090_(), bounds.m_110091_(), textureSpec, tintRgb, alpha);
    }

    public static void drawNineSliceBorder(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final NineSliceTextureSpec textureSpec,
            final int tintRgb,
            final float alpha
    ) {
        // This uses the same border capping and edge patches as drawNineSlice but skips the
        // center, so whatever was drawn beneath shows through the interior.
        drawNineSlice(graphics, x, y, width, height, textureSpec, tintRgb, alpha, false);
    }

    private static void drawNineSlice(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final NineSliceTextureSpec textureSpec,
            final int tintRgb,
            final float alpha,
            final boolean drawCenter
    ) {
        if (graphics == null || textureSpec == null || width <= 0 || height <= 0) {
            return;
        }

        final int sourceWidth = textureSpec.sourceWidth();
        final int sourceHeight = textureSpec.sourceHeight();
        final int sourceLeft = textureSpec.left();
        final int sourceTop = textureSpec.top();
        final int sourceRight = textureSpec.right();
        final int sourceBottom = textureSpec.bottom();

        // Destination borders are capped to fit the target: left takes at most half the width, and
        // right at most what left leaves. For example, a 3-pixel border on a 4-wide target gives
        // left 2 and right 2, and on a 5-wide target gives left 2 and right 3. Top and bottom
        // follow the same rule using the height.
        final int left = Math.min(sourceLeft, Math.max(0, width / 2));
        final int right = Math.min(sourceRight, Math.max(0, width - left));
        final int top = Math.min(sourceTop, Math.max(0, height / 2));
        final int bottom = Math.min(sourceBottom, Math.max(0, height - top));

        // The source center is at least 1 pixel, so a patch still samples something when the
        // borders use up the whole source. The destination center may be 0, which suppresses every
        // patch that uses it.
        final int centerSourceWidth = Math.max(1, sourceWidth - sourceLeft - sourceRight);
        final int centerSourceHeight = Math.max(1, sourceHeight - sourceTop - sourceBottom);
        final int centerWidth = Math.max(0, width - left - right);
        final int centerHeight = Math.max(0, height - top - bottom);

        // Blending lets translucent texels and the alpha below mix with what is already on screen.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Tint channels are scaled from 0–255 to 0–1, and alpha is clamped to 0–1. For example,
        // tint 0x336699 at alpha 1.5 becomes 0.2, 0.4, 0.6 and 1.0.
        graphics.m_280246_(red(tintRgb) / 255.0F, green(tintRgb) / 255.0F, blue(tintRgb) / 255.0F, clamp(alpha));
        try {
            // Each corner pairs the capped destination border with the full source border region,
            // so a shrunken corner is drawn from the whole source corner rather than from part of
            // it.
            if (left > 0 && top > 0) {
                graphics.m_280411_(textureSpec.texture(), x, y, left, top, 0.0F, 0.0F, sourceLeft, sourceTop, sourceWidth, sourceHeight);
            }
            if (right > 0 && top > 0) {
                graphics.m_280411_(textureSpec.texture(), x + width - right, y, right, top, sourceWidth - sourceRight, 0.0F, sourceRight, sourceTop, sourceWidth, sourceHeight);
            }
            if (left > 0 && bottom > 0) {
                graphics.m_280411_(textureSpec.texture(), x, y + height - bottom, left, bottom, 0.0F, sourceHeight - sourceBottom, sourceLeft, sourceBottom, sourceWidth, sourceHeight);
            }
            if (right > 0 && bottom > 0) {
                graphics.m_280411_(textureSpec.texture(), x + width - right, y + height - bottom, right, bottom, sourceWidth - sourceRight, sourceHeight - sourceBottom, sourceRight, sourceBottom, sourceWidth, sourceHeight);
            }

            // The top and bottom edges span centerWidth using the source center width; the left
            // and right edges below do the same vertically with the source center height.
            if (centerWidth > 0 && top > 0) {
                graphics.m_280411_(textureSpec.texture(), x + left, y, centerWidth, top, sourceLeft, 0.0F, centerSourceWidth, sourceTop, sourceWidth, sourceHeight);
            }
            if (centerWidth > 0 && bottom > 0) {
                graphics.m_280411_(textureSpec.texture(), x + left, y + height - bottom, centerWidth, bottom, sourceLeft, sourceHeight - sourceBottom, centerSourceWidth, sourceBottom, sourceWidth, sourceHeight);
            }
            if (left > 0 && centerHeight > 0) {
                graphics.m_280411_(textureSpec.texture(), x, y + top, left, centerHeight, 0.0F, sourceTop, sourceLeft, centerSourceHeight, sourceWidth, sourceHeight);
            }
            if (right > 0 && centerHeight > 0) {
                graphics.m_280411_(textureSpec.texture(), x + width - right, y + top, right, centerHeight, sourceWidth - sourceRight, sourceTop, sourceRight, centerSourceHeight, sourceWidth, sourceHeight);
            }
            if (drawCenter && centerWidth > 0 && centerHeight > 0) {
                graphics.m_280411_(textureSpec.texture(), x + left, y + top, centerWidth, centerHeight, sourceLeft, sourceTop, centerSourceWidth, centerSourceHeight, sourceWidth, sourceHeight);
            }
        } finally {
            // Because this runs in finally, the color returns to opaque white and blending is
            // turned off even if a draw throws, so later rendering does not inherit the tint.
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }
    }

    /**
     * These helpers extract 8-bit channels from a packed 0xRRGGBB value; any bits above bit 23 are
     * ignored.
     */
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
}
