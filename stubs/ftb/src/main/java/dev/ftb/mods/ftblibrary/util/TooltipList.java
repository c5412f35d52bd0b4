// Stand-in for FTB Library's TooltipList: the lines a hovered widget adds, with the colours of the box they are
// drawn in. render draws the box and the lines, and the host prints a `tooltip:` line when they change.
package dev.ftb.mods.ftblibrary.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import standin.host.Host;

public class TooltipList {
    private final List<Component> lines = new ArrayList<>();
    public int backgroundColor = 0xF0100010;
    public int borderColorStart = 0x505000FF;
    public int borderColorEnd = 0x5028007F;

    public void add(Component line) {
        this.lines.add(line);
    }

    public List<Component> getLines() {
        return this.lines;
    }

    public boolean shouldRender() {
        return !this.lines.isEmpty();
    }

    /** Draws the box beside the mouse at (x, y), kept inside the screen. */
    public void render(GuiGraphics graphics, int x, int y, int screenWidth, int screenHeight, Font font) {
        if (!shouldRender()) {
            return;
        }
        int width = 0;
        for (Component line : this.lines) {
            width = Math.max(width, font.m_92852_(line));
        }
        int lineStep = font.f_92710_ + 1;
        int height = this.lines.size() * lineStep - 1;
        int left = x + 12;
        if (left + width + 4 > screenWidth) {
            left = Math.max(4, x - 16 - width);
        }
        int top = Math.max(4, Math.min(y - 12, screenHeight - height - 4));
        graphics.m_280509_(left - 3, top - 3, left + width + 3, top + height + 3, this.backgroundColor);
        graphics.m_280509_(left - 3, top - 3, left + width + 3, top - 2, this.borderColorStart);
        graphics.m_280509_(left - 3, top - 2, left - 2, top + height + 2, this.borderColorStart);
        graphics.m_280509_(left + width + 2, top - 2, left + width + 3, top + height + 2, this.borderColorEnd);
        graphics.m_280509_(left - 3, top + height + 2, left + width + 3, top + height + 3, this.borderColorEnd);
        for (int i = 0; i < this.lines.size(); i++) {
            graphics.m_280614_(font, this.lines.get(i), left, top + i * lineStep, 0xFFFFFFFF, true);
        }
        Host.tooltipShown(this.lines.stream().map(Component::getString).toList());
    }
}
