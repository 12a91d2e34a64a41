// Stand-in for Minecraft's ParticleOptions (not served here): what a particle is spawned from.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
