// Stand-in for FTB Library's BaseScreen: the root panel of an FTB GUI, as large as the window's GUI size; it keeps
// the mouse position and becomes Minecraft's current screen through a ScreenWrapper.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

public abstract class BaseScreen extends Panel {
    private int mouseX;
    private int mouseY;

    public BaseScreen() {
        super(null);
    }

    public void initGui() {
        Window window = Minecraft.m_91087_().m_91268_();
        setPosAndSize(0, 0, window.m_85445_(), window.m_85446_());
        refreshWidgets();
    }

    public void openGui() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(minecraft.f_91080_ instanceof ScreenWrapper wrapper && wrapper.getGui() == this)) {
            minecraft.m_91152_(new ScreenWrapper(this));
        }
    }

    public void updateGui(int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        updateMouseOver(mouseX, mouseY);
    }

    public int getMouseX() {
        return this.mouseX;
    }

    public int getMouseY() {
        return this.mouseY;
    }

    public Theme getTheme() {
        return Theme.DEFAULT;
    }
}
