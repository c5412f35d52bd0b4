// Stand-in for Minecraft 1.20.1's TextureManager: dynamic textures registered under new locations,
// and textures read from assets/<ns>/<path> on the classpath (missing ones printed once).
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A texture file that is absent gives null here, and one that fails to read throws, whereas the
 * game logs the failure and draws its missing-texture image instead.
 */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> dynamic = new HashMap<>();
    private final Map<String, Integer> dynamicCounters = new HashMap<>();
    private final Map<ResourceLocation, BufferedImage> loaded = new HashMap<>();

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = this.dynamicCounters.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + n);
        this.dynamic.put(location, texture);
        return location;
    }

    public void m_118513_(ResourceLocation location) {
        this.dynamic.remove(location);
    }

    /** Host side: the texture's image, or null when missing (printed once). */
    public BufferedImage image(ResourceLocation location) {
        DynamicTexture texture = this.dynamic.get(location);
        if (texture != null) {
            return texture.uploaded();
        }
        if (!this.loaded.containsKey(location)) {
            BufferedImage image = null;
            try (InputStream in = ResourceManager.open(location)) {
                if (in != null) {
                    image = ImageIO.read(in);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (image == null) {
                System.out.println("missing texture: " + location);
            }
            this.loaded.put(location, image);
        }
        return this.loaded.get(location);
    }
}
