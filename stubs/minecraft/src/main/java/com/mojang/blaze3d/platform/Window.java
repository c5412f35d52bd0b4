// Stand-in for Minecraft 1.20.1's Window: the GUI-scaled size and the GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiWidth;
    private int guiHeight;
    private int guiScale;

    public Window(int guiWidth, int guiHeight, int guiScale) {
        setSize(guiWidth, guiHeight, guiScale);
    }

    /** Host side: the window command. */
    public void setSize(int guiWidth, int guiHeight, int guiScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiScale = guiScale;
    }

    public int m_85445_() {
        return this.guiWidth;
    }

    public int m_85446_() {
        return this.guiHeight;
    }

    public double m_85449_() {
        return this.guiScale;
    }

    /** Host side: framebuffer size in pixels. */
    public int pixelWidth() {
        return this.guiWidth * this.guiScale;
    }

    public int pixelHeight() {
        return this.guiHeight * this.guiScale;
    }
}
