// Stand-in for FTB Library's ScreenWrapper: the Minecraft Screen that shows a BaseScreen, passing it the window
// size, the frames, the mouse and the ticks, and drawing the hovered widget's tooltip.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Key presses and typed characters never reach the BaseScreen here, unlike FTB Library's
 * ScreenWrapper, which forwards them to the wrapped screen; only the mouse, drawing and ticks are
 * passed on.
 */
public class ScreenWrapper extends Screen {
    private final BaseScreen gui;

    public ScreenWrapper(BaseScreen gui) {
        super(Component.m_237113_(""));
        this.gui = gui;
    }

    public BaseScreen getGui() {
        return this.gui;
    }

    @Override
    protected void m_7856_() {
        this.gui.initGui();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.gui.updateGui(mouseX, mouseY, partialTick);
        this.gui.draw(graphics, this.gui.getTheme(), this.gui.getX(), this.gui.getY(), this.gui.width, this.gui.height);
        TooltipList tooltip = new TooltipList();
        this.gui.addMouseOverText(tooltip);
        tooltip.render(graphics, mouseX, mouseY, this.f_96543_, this.f_96544_, Minecraft.m_91087_().f_91062_);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        this.gui.updateGui((int) x, (int) y, 1.0F);
        MouseButton mouseButton = MouseButton.get(button);
        return mouseButton != null && this.gui.mousePressed(mouseButton);
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        this.gui.updateGui((int) x, (int) y, 1.0F);
        MouseButton mouseButton = MouseButton.get(button);
        if (mouseButton != null) {
            this.gui.mouseReleased(mouseButton);
        }
        return mouseButton != null;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dragX, double dragY) {
        this.gui.updateGui((int) x, (int) y, 1.0F);
        return this.gui.mouseDragged(button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        this.gui.updateGui((int) x, (int) y, 1.0F);
        return this.gui.mouseScrolled(delta);
    }

    @Override
    public void m_86600_() {
        this.gui.tick();
    }
}
