/*
 * Defines a textured particle built through its nested Factory, which passes the SpriteSet to the
 * private constructor. The constructor copies the velocity and sets f_107226_ slightly negative.
 * It also randomizes f_107225_ and startSize, and startSize seeds f_107663_. On each tick, m_5989_
 * refreshes the sprite and runs the base tick. It then shrinks f_107663_ linearly toward endSize
 * and holds f_107230_ at 1 for the first half of the life before ramping it down.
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
 * Slow drifting frost mote that shrinks and fades over its lifetime.
 */
class FrostShimmerParticle private constructor(
    level: ClientLevel,
    x: Double,
    y: Double,
    z: Double,
    vx: Double,
    vy: Double,
    vz: Double,
    private val sprites: SpriteSet
) : TextureSheetParticle(level, x, y, z, 0.0, 0.0, 0.0) {
    /**
     * Chosen once at construction. f_107663_ is recomputed from it on every tick rather than
     * scaled step by step.
     */
    private val startSize: Float
    private val endSize = 0.02f

    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz

        f_107226_ = -0.001f
        f_172258_ = 0.92f
        f_107225_ = 22 + f_107223_.m_188503_(8)
        startSize = 0.13f + f_107223_.m_188501_() * 0.05f
        f_107663_ = startSize
        f_107219_ = false
        f_107230_ = 1.0f

        m_108339_(sprites)
    }

    override fun m_6355_(partialTick: Float): Int = 15_728_880

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        // coerceAtLeast(1) keeps the divisor nonzero even if f_107225_ were 0.
        val life = f_107225_.coerceAtLeast(1).toFloat()
        val t = f_107224_ / life
        // Example: startSize 0.15 at t = 0.5 gives 0.15 + (0.02 - 0.15) * 0.5 = 0.085.
        f_107663_ = startSize + (endSize - startSize) * t
        // Past t = 0.5 the value drops twice as fast as t grows. So t = 0.75 gives 1 - 0.25 * 2 =
        // 0.5, and t = 1 gives 0.
        f_107230_ = if (t < 0.5f) 1.0f else (1.0f - (t - 0.5f) * 2.0f).coerceIn(0.0f, 1.0f)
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
            vz: Double
        ): Particle = FrostShimmerParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
