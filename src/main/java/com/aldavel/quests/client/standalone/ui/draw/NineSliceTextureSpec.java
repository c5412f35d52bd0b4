/*
 * Describes a texture for nine-slice drawing: its full source size in pixels and the thickness of
 * each fixed border. The compact constructor validates these so the drawer can subtract borders
 * from the source size without going negative. The two factories cover equal borders and a
 * borderless texture, which the drawer stretches as a single center slice.
 */
package com.aldavel.quests.client.standalone.ui.draw;

import net.minecraft.resources.ResourceLocation;

public record NineSliceTextureSpec(
        ResourceLocation texture,
        int sourceWidth,
        int sourceHeight,
        int left,
        int top,
        int right,
        int bottom
) {
    public NineSliceTextureSpec {
        if (texture == null) {
            throw new IllegalArgumentException("Nine-slice texture cannot be null");
        }
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            throw new IllegalArgumentException("Nine-slice source dimensions must be positive");
        }
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("Nine-slice borders must be non-negative");
        }
        // Borders may meet exactly, for example left 40 and right 40 on an 80-wide source, which
        // leaves a zero-width center; the drawer then samples a single source column for the
        // center.
        if (left + right > sourceWidth) {
            throw new IllegalArgumentException("Nine-slice horizontal borders exceed source width");
        }
        if (top + bottom > sourceHeight) {
            throw new IllegalArgumentException("Nine-slice vertical borders exceed source height");
        }
    }

    public static NineSliceTextureSpec symmetric(
            final ResourceLocation texture,
            final int sourceWidth,
            final int sourceHeight,
            final int border
    ) {
        // For example, symmetric(tex, 80, 20, 3) gives 3-pixel borders on all sides and a 74 by 14
        // source center.
        return new NineSliceTextureSpec(texture, sourceWidth, sourceHeight, border, border, border, border);
    }

    public static NineSliceTextureSpec flat(
            final ResourceLocation texture,
            final int sourceWidth,
            final int sourceHeight
    ) {
        return new NineSliceTextureSpec(texture, sourceWidth, sourceHeight, 0, 0, 0, 0);
    }
}
