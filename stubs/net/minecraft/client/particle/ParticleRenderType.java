// Stand-in for Minecraft's ParticleRenderType (not served here): only what hexlove calls.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    /** PARTICLE_SHEET_TRANSLUCENT */
    ParticleRenderType f_107431_ = new ParticleRenderType() {};
}
