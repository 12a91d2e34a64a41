/*
 * Builds a white sneeze-cloud particle through its nested Factory from the caller's position and
 * velocity and the factory's SpriteSet. The constructor sets all three colour fields to 1 and
 * picks a random startSize. m_6355_ returns a fixed constant whatever partialTick is. Each m_5989_
 * call runs the base tick and then scales f_107663_ and f_107230_ by t, the used share of
 * f_107225_.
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
 * White cloud for a sneeze, drawn at full brightness so the burst stays
 * readable.
 */
internal class SneezePuffParticle private constructor(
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
        f_107225_ = 14 + f_107223_.m_188503_(9)
        startSize = 0.16f + f_107223_.m_188501_() * 0.07f
        f_107663_ = startSize
        f_107219_ = false
        f_107227_ = 1f
        f_107228_ = 1f
        f_107229_ = 1f
        f_107230_ = 0.95f

        m_108339_(sprites)
    }

    /**
     * partialTick is ignored, so every call returns the same constant.
     */
    override fun m_6355_(partialTick: Float): Int = 0xF000F0

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        // The cloud nearly doubles in size: f_107663_ reaches 1.9 times startSize at t = 1.
        f_107663_ = startSize * (1f + 0.9f * t)
        // Alpha stays at 0.95 until t = 0.55 and then falls linearly over the remaining 0.45; for
        // example, t = 0.775 gives 0.475.
        f_107230_ = if (t < 0.55f) 0.95f else (0.95f * (1f - (t - 0.55f) / 0.45f)).coerceIn(0f, 0.95f)
    }

    /**
     * Every particle this factory creates shares the one SpriteSet it was built with.
     */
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
        ): Particle = SneezePuffParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
