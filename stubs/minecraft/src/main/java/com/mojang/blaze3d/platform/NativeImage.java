// Stand-in for Minecraft 1.20.1's NativeImage: an RGBA image held in ints (ABGR order, as the game
// reads native memory on little-endian machines).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored, since a new Java array always starts zeroed, whereas the game uses it
     * to choose between zeroed and unzeroed native memory.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84982_() {
        return this.width;
    }

    public int m_85084_() {
        return this.height;
    }

    public int m_84985_(int x, int y) {
        return pixels()[checkedIndex(x, y)];
    }

    public void m_84988_(int x, int y, int abgr) {
        pixels()[checkedIndex(x, y)] = abgr;
    }

    @Override
    public void close() {
        this.pixels = null;
    }

    /** Host side: copies an ARGB image into a new NativeImage. */
    public static NativeImage fromImage(BufferedImage image) {
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                result.pixels[y * result.width + x] = swapRedBlue(image.getRGB(x, y));
            }
        }
        return result;
    }

    /** Host side: an ARGB copy of this image. */
    public BufferedImage toImage() {
        BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                image.setRGB(x, y, swapRedBlue(pixels()[y * this.width + x]));
            }
        }
        return image;
    }

    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }

    private int[] pixels() {
        if (this.pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return this.pixels;
    }

    private int checkedIndex(int x, int y) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + this.width + ", " + this.height + ")");
        }
        return y * this.width + x;
    }
}
