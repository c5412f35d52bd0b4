/*
 * Builds a tickable sound instance for a sound named by a resource location and played on a given
 * source. The volume is clamped at zero, there is no distance attenuation, and the per-tick hook
 * does nothing.
 */
package com.aldavel.quests.client.standalone.audio.playback;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class ResourceAudioSoundInstance extends AbstractTickableSoundInstance {
    public ResourceAudioSoundInstance(final ResourceLocation soundId, final SoundSource source, final float volume) {
        super(SoundEvent.m_262824_(soundId), source, SoundInstance.m_235150_());
        // Negative volumes are raised to 0, while values above 1 pass through unchanged.
        this.f_119573_ = Math.max(0.0F, volume);
        this.f_119574_ = 1.0F;
        this.f_119578_ = false;
        this.f_119579_ = 0;
        this.f_119582_ = true;
        // Attenuation NONE keeps the loudness independent of where the listener stands.
        this.f_119580_ = Attenuation.NONE;
    }

    public void m_7788_() {
        // Nothing to update per tick.
    }
}
