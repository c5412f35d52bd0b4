// Stand-in for FTB Library's Widget: a rectangle placed in its parent Panel (posX/posY relative to the parent's
// content, which the parent scrolls) that draws itself, knows whether the mouse is over it and takes mouse input.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;

public class Widget {
    protected final Panel parent;
    public int posX;
    public int posY;
    public int width;
    public int height;
    private boolean mouseOver;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public Panel getParent() {
        return this.parent;
    }

    /** The screen at the root of the widget tree. */
    public BaseScreen getGui() {
        Widget widget = this;
        while (widget.parent != null) {
            widget = widget.parent;
        }
        return (BaseScreen) widget;
    }

    public void setPosAndSize(int x, int y, int w, int h) {
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;
    }

    /** Absolute x on the screen: the parent's x plus this widget's place in the parent's scrolled content. */
    public int getX() {
        return this.parent == null ? this.posX : this.parent.getX() + this.posX - (int) Math.floor(this.parent.getScrollX());
    }

    public int getY() {
        return this.parent == null ? this.posY : this.parent.getY() + this.posY - (int) Math.floor(this.parent.getScrollY());
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isMouseOver() {
        return this.mouseOver;
    }

    /** Inside this widget, and inside its parent when the parent clips its children. */
    public boolean checkMouseOver(int mouseX, int mouseY) {
        if (this.parent != null && this.parent.getOnlyRenderWidgetsInside() && !this.parent.isMouseOver()) {
            return false;
        }
        int x = getX();
        int y = getY();
        return mouseX >= x && mouseY >= y && mouseX < x + this.width && mouseY < y + this.height;
    }

    public void updateMouseOver(int mouseX, int mouseY) {
        this.mouseOver = checkMouseOver(mouseX, mouseY);
    }

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    public void addMouseOverText(TooltipList list) {
    }

    public boolean mousePressed(MouseButton button) {
        return false;
    }

    public void mouseReleased(MouseButton button) {
    }

    public boolean mouseDragged(int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double scroll) {
        return false;
    }

    public void tick() {
    }
}
