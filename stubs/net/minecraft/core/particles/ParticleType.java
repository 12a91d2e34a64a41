// Stand-in for Minecraft's ParticleType (not served here).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

    /** getOverrideLimiter: whether the particle always shows */
    public boolean m_123742_() { return overrideLimiter; }
}
