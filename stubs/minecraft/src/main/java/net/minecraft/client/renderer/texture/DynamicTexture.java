// Stand-in for Minecraft 1.20.1's DynamicTexture: a texture made from a NativeImage; as in the
// game, the pixels are uploaded when it is created, so later draws do not need the image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;
    private BufferedImage uploaded;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        this.uploaded = pixels.toImage();
    }

    /** Host side: the uploaded texture, or null once closed. */
    public BufferedImage uploaded() {
        return this.uploaded;
    }

    @Override
    public void close() {
        if (this.pixels != null) {
            this.pixels.close();
            this.pixels = null;
        }
        this.uploaded = null;
    }
}
