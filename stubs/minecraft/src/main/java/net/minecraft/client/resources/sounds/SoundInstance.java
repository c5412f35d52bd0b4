// Stand-in for Minecraft 1.20.1's SoundInstance: a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    enum Attenuation {
        NONE, LINEAR
    }

    static RandomSource m_235150_() {
        return new RandomSource(System.nanoTime());
    }

    /** Host side: the sound event's id. */
    ResourceLocation getLocation();
}
