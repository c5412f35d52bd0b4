// Stand-in for FTB Library's Button: a widget with a title and an icon; draw fills its box and draws the icon
// through drawIcon; a press over it calls onClicked; hovering shows the title.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Button extends Widget {
    protected Component title;
    protected Icon icon;

    public Button(Panel parent, Component title, Icon icon) {
        super(parent);
        this.title = title;
        this.icon = icon;
    }

    public abstract void onClicked(MouseButton button);

    @Override
    public boolean mousePressed(MouseButton button) {
        if (!isMouseOver()) {
            return false;
        }
        onClicked(button);
        return true;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, isMouseOver() ? 0xFF6A6A80 : 0xFF3A3A48);
        this.drawIcon(graphics, theme, x + 1, y + 1, w - 2, h - 2);
    }

    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        this.icon.draw(graphics, x, y, w, h);
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        list.add(this.title);
    }
}
