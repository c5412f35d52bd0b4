// Stand-in for Certain Questing Additions' CustomBackgroundRenderer: paints the quest map's background, here a
// vertical gradient of bands with a grid that follows the scroll and the zoom.
package ru.hollowhorizon.additions.questing.client;

import dev.ftb.mods.ftbquests.quest.Chapter;

import net.minecraft.client.gui.GuiGraphics;

public final class CustomBackgroundRenderer {
    private CustomBackgroundRenderer() {
    }

    public static void draw(GuiGraphics graphics, Chapter chapter, int x, int y, int width, int height,
                            double scrollX, double scrollY, double scrollWidth, double scrollHeight, float zoom) {
        for (int row = 0; row < height; row += 4) {
            int shade = 0x30 + row * 0x40 / Math.max(1, height);
            graphics.m_280509_(x, y + row, x + width, y + Math.min(height, row + 4), 0xFF000000 | shade << 8 | shade << 16 | 0x60);
        }
        int step = Math.max(4, Math.round(zoom * 2.0F));
        int offsetX = (int) Math.floorMod(-(long) scrollX, step);
        int offsetY = (int) Math.floorMod(-(long) scrollY, step);
        for (int gx = x + offsetX; gx < x + width; gx += step) {
            graphics.m_280509_(gx, y, gx + 1, y + height, 0x40FFFFFF);
        }
        for (int gy = y + offsetY; gy < y + height; gy += step) {
            graphics.m_280509_(x, gy, x + width, gy + 1, 0x40FFFFFF);
        }
    }
}
