/*
 * Builds a sand-grain particle through its nested Factory, using the caller's position and
 * velocity and the factory's SpriteSet. Each m_5989_ call runs the base tick and then derives t,
 * the share of f_107225_ that f_107224_ has used. That one value sets the vertical nudge, the
 * shrinking f_107663_ and the late fade of f_107230_.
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
 * Small sand grain that rises briefly, then sinks while shrinking and fading.
 */
internal class QuicksandGrainParticle private constructor(
    level: ClientLevel,
    x: Double,
    y: Double,
    z: Double,
    vx: Double,
    vy: Double,
    vz: Double,
    private val sprites: SpriteSet,
) : TextureSheetParticle(level, x, y, z, 0.0, 0.0, 0.0) {
    private val startSize: Float

    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz

        f_107226_ = 0f
        f_172258_ = 0.94f
        f_107225_ = 20 + f_107223_.m_188503_(12)
        startSize = 0.055f + f_107223_.m_188501_() * 0.045f
        f_107663_ = startSize
        f_107219_ = false
        f_107230_ = 1f

        val shade = 0.88f + f_107223_.m_188501_() * 0.12f
        // Green and blue are scaled down from the same random shade, so every grain keeps a warm
        // tint at any brightness.
        m_107253_(shade, shade * 0.86f, shade * 0.62f)
        m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        // coerceAtLeast(1) keeps the division defined even if f_107225_ were 0.
        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        // For example, with f_107225_ = 30, ticks 0 to 9 (t below 0.33) add 0.0035 and later ticks
        // subtract 0.0045, so the grain rises first and then sinks.
        f_107216_ += if (t < 0.33f) 0.0035 else -0.0045
        // The size shrinks linearly to 55% of startSize at t = 1.
        f_107663_ = startSize * (1f - 0.45f * t)
        // Alpha holds at 1 until t reaches 0.6 and then falls linearly to 0 at t = 1; for example,
        // t = 0.8 gives 0.5.
        f_107230_ = if (t < 0.6f) 1f else (1f - (t - 0.6f) / 0.4f).coerceIn(0f, 1f)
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
        ): Particle = QuicksandGrainParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
