// Stand-in for Minecraft's AbstractSoundInstance (not served here): a sound's settings as plain fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    /** volume, pitch */
    public float f_119573_ = 1.0F, f_119574_ = 1.0F;
    /** x, y, z */
    public double f_119575_, f_119576_, f_119577_;
    /** looping */
    public boolean f_119578_;
    /** delay */
    public int f_119579_;
    /** attenuation */
    public SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** relative */
    public boolean f_119582_;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location; this.source = source; this.random = random;
    }

    @Override public ResourceLocation getLocation() { return location; }
    /**
     * Both getters return the fields as set, whereas Minecraft scales them by the resolved sound's
     * sampled volume and pitch.
     */
    @Override public float getVolume() { return f_119573_; }
    @Override public float getPitch() { return f_119574_; }
}
