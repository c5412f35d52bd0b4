// Stand-in for FTB Library's Panel: a widget holding child widgets in a content area it can scroll; draw clips the
// children to the panel (onlyRenderWidgetsInside) and mouse input goes to the hovered child, topmost first.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public abstract class Panel extends Widget {
    protected final List<Widget> widgets = new ArrayList<>();
    private double scrollX;
    private double scrollY;
    private boolean onlyRenderWidgetsInside = true;

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public void add(Widget widget) {
        this.widgets.add(widget);
    }

    /** Rebuilds the children: clear, addWidgets, alignWidgets, then the same for every child panel. */
    public void refreshWidgets() {
        this.widgets.clear();
        addWidgets();
        alignWidgets();
        for (Widget widget : List.copyOf(this.widgets)) {
            if (widget instanceof Panel panel) {
                panel.refreshWidgets();
            }
        }
    }

    public double getScrollX() {
        return this.scrollX;
    }

    public void setScrollX(double scrollX) {
        this.scrollX = scrollX;
    }

    public double getScrollY() {
        return this.scrollY;
    }

    public void setScrollY(double scrollY) {
        this.scrollY = scrollY;
    }

    public void resetScroll() {
        this.scrollX = 0.0D;
        this.scrollY = 0.0D;
    }

    public boolean getOnlyRenderWidgetsInside() {
        return this.onlyRenderWidgetsInside;
    }

    public void setOnlyRenderWidgetsInside(boolean value) {
        this.onlyRenderWidgetsInside = value;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        boolean clip = this.onlyRenderWidgetsInside;
        if (clip) {
            GuiHelper.pushScissor(Minecraft.m_91087_().m_91268_(), x, y, w, h);
        }
        int offsetX = x - (int) Math.floor(this.scrollX);
        int offsetY = y - (int) Math.floor(this.scrollY);
        for (Widget widget : this.widgets) {
            widget.draw(graphics, theme, offsetX + widget.posX, offsetY + widget.posY, widget.width, widget.height);
        }
        if (clip) {
            GuiHelper.popScissor(Minecraft.m_91087_().m_91268_());
        }
    }

    @Override
    public void updateMouseOver(int mouseX, int mouseY) {
        super.updateMouseOver(mouseX, mouseY);
        for (Widget widget : this.widgets) {
            widget.updateMouseOver(mouseX, mouseY);
        }
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        for (int i = this.widgets.size() - 1; i >= 0; i--) {
            Widget widget = this.widgets.get(i);
            if (widget.isMouseOver()) {
                widget.addMouseOverText(list);
                return;
            }
        }
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        for (int i = this.widgets.size() - 1; i >= 0; i--) {
            Widget widget = this.widgets.get(i);
            if (widget.isMouseOver() && widget.mousePressed(button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void mouseReleased(MouseButton button) {
        for (Widget widget : List.copyOf(this.widgets)) {
            widget.mouseReleased(button);
        }
    }

    @Override
    public boolean mouseDragged(int button, double dragX, double dragY) {
        for (int i = this.widgets.size() - 1; i >= 0; i--) {
            if (this.widgets.get(i).mouseDragged(button, dragX, dragY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double scroll) {
        for (int i = this.widgets.size() - 1; i >= 0; i--) {
            Widget widget = this.widgets.get(i);
            if (widget.isMouseOver() && widget.mouseScrolled(scroll)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        for (Widget widget : List.copyOf(this.widgets)) {
            widget.tick();
        }
    }
}
