// Stand-in for Minecraft 1.20.1's TickableSoundInstance: a sound updated every tick while playing.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    void m_7788_();
}
