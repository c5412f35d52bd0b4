// Stand-in for Minecraft 1.20.1's Screenshot: copies the framebuffer into a NativeImage.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public final class Screenshot {
    private Screenshot() {
    }

    public static NativeImage m_92279_(RenderTarget target) {
        return NativeImage.fromImage(target.image());
    }
}
