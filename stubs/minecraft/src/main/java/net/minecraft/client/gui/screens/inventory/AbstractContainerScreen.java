// Stand-in for Minecraft 1.20.1's AbstractContainerScreen (with Forge's getters): a container panel
// of a fixed size centred in the window, drawn as a plain grey panel over the darkened world.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractContainerScreen<T> extends Screen {
    protected final int imageWidth;
    protected final int imageHeight;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(Component title, int imageWidth, int imageHeight) {
        super(title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void m_7856_() {
        this.leftPos = (this.f_96543_ - this.imageWidth) / 2;
        this.topPos = (this.f_96544_ - this.imageHeight) / 2;
    }

    /**
     * Slots, items, hovered-slot highlights and a subclass background are absent; the whole screen
     * is just a darkened fill, a black-edged grey panel and the title.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0101010);
        int right = this.leftPos + this.imageWidth;
        int bottom = this.topPos + this.imageHeight;
        graphics.m_280509_(this.leftPos, this.topPos, right, bottom, 0xFF000000);
        graphics.m_280509_(this.leftPos + 1, this.topPos + 1, right - 1, bottom - 1, 0xFFC6C6C6);
        graphics.m_280614_(this.minecraft.f_91062_, this.title, this.leftPos + 8, this.topPos + 6, 0xFF404040, false);
    }

    public int getGuiLeft() {
        return this.leftPos;
    }

    public int getGuiTop() {
        return this.topPos;
    }

    public int getXSize() {
        return this.imageWidth;
    }

    public int getYSize() {
        return this.imageHeight;
    }
}
