// Stand-in for Minecraft 1.20.1's SoundManager: playing prints the sound's id; an id that the
// namespace's sounds.json does not declare is printed as unknown, as the game warns.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class SoundManager {
    public void m_120367_(SoundInstance sound) {
        ResourceLocation id = sound.getLocation();
        // A tickable sound is ticked once here, when played; the game ticks it every client tick
        // while it plays.
        boolean known = ResourceManager.readJsonAll(new ResourceLocation(id.m_135827_(), "sounds.json")).stream()
                .anyMatch(json -> json.has(id.m_135815_()));
        System.out.println((known ? "sound: " : "unknown sound: ") + id);
        if (known && sound instanceof TickableSoundInstance tickable) {
            tickable.m_7788_();
        }
    }
}
