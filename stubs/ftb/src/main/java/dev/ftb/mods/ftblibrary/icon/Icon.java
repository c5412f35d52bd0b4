// Stand-in for FTB Library's Icon: here an icon is a plain coloured square (the empty icon draws nothing).
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;

public class Icon {
    private static final Icon EMPTY = new Icon(0);
    private final int color;

    private Icon(int color) {
        this.color = color;
    }

    public static Icon empty() {
        return EMPTY;
    }

    /** An icon filled with one ARGB colour, as the quest book's "#RRGGBB" icons give. */
    public static Icon color(int argb) {
        return new Icon(argb);
    }

    public boolean isEmpty() {
        return this.color == 0;
    }

    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        if (!isEmpty() && w > 0 && h > 0) {
            graphics.m_280509_(x, y, x + w, y + h, this.color);
        }
    }
}
