// Stand-in for Minecraft's SimpleSoundInstance (not served here): only what hexlove calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z,
                               boolean relative) {
        super(location, source, random);
        f_119573_ = volume; f_119574_ = pitch; f_119578_ = looping; f_119579_ = delay; f_119580_ = attenuation;
        f_119575_ = x; f_119576_ = y; f_119577_ = z; f_119582_ = relative;
    }

    /** A sound heard at the listener, not placed in the world. */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event.getLocation(), SoundSource.MASTER, volume, pitch, RandomSource.m_216327_(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
    }
    public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) { return forUI(event, pitch, volume); }
}
