// Stand-in for Minecraft 1.20.1's RenderTarget: the main framebuffer, here a Java2D image of
// the window's pixels (GUI size times the GUI scale).
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    private BufferedImage image;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    public BufferedImage image() {
        return this.image;
    }
}
