/*
 * Builds a droplet particle through its nested Factory from the caller's position and velocity and
 * the factory's SpriteSet. Unlike the other particles here, it starts f_107226_ at a non-zero
 * 0.012. f_107663_ keeps its random startSize for the whole life. Each m_5989_ call runs the base
 * tick and then changes only f_107230_, and m_6355_ returns a fixed constant.
 */
package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

/**
 * Wet droplet from a sneeze that falls under its own weight.
 */
internal class SnotGlobParticle private constructor(
    level: ClientLevel,
    x: Double,
    y: Double,
    z: Double,
    vx: Double,
    vy: Double,
    vz: Double,
    private val sprites: SpriteSet,
) : TextureSheetParticle(level, x, y, z, 0.0, 0.0, 0.0) {
    /**
     * startSize is read only once, to seed f_107663_, and m_5989_ never rescales the droplet after
     * that.
     */
    private val startSize: Float

    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz

        f_107226_ = 0.012f
        f_172258_ = 0.78f
        f_107225_ = 24 + f_107223_.m_188503_(11)
        startSize = 0.13f + f_107223_.m_188501_() * 0.05f
        f_107663_ = startSize
        f_107219_ = false
        f_107227_ = 1f
        f_107228_ = 1f
        f_107229_ = 1f
        f_107230_ = 1f

        m_108339_(sprites)
    }

    /**
     * partialTick is ignored, so the same constant comes back on every call.
     */
    override fun m_6355_(partialTick: Float): Int = 0xF000F0

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        // Only fade over the last quarter of life.
        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        // For example, with f_107225_ = 30, ticks up to 22 stay fully opaque (t ≈ 0.733); at tick
        // 27, t = 0.9, so f_107230_ = 1 − 0.15 / 0.25 = 0.4.
        f_107230_ = if (t < 0.75f) 1f else (1f - (t - 0.75f) / 0.25f).coerceIn(0f, 1f)
    }

    class Factory(private val sprites: SpriteSet) : ParticleProvider<SimpleParticleType> {
        override fun m_6966_(
            type: SimpleParticleType,
            level: ClientLevel,
            x: Double,
            y: Double,
            z: Double,
            vx: Double,
            vy: Double,
            vz: Double,
        ): Particle = SnotGlobParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
