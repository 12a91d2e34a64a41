// Stand-in for Minecraft's DustParticleOptions (not served here): a coloured dust particle of a scale.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public static final ParticleType<DustParticleOptions> DUST = ParticleTypes.register("dust", new ParticleType<DustParticleOptions>(false) {});
    private final Vector3f color;
    private final float scale;

    /**
     * The scale is kept as given; the game clamps it to 0.01–4.
     */
    public DustParticleOptions(Vector3f color, float scale) { this.color = new Vector3f(color); this.scale = scale; }

    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }
    @Override public ParticleType<DustParticleOptions> m_6012_() { return DUST; }
}
