/*
 * Defines a spinning, shrinking textured particle whose nested Factory supplies the SpriteSet to
 * the private constructor. The constructor copies the velocity and picks random values for
 * f_107225_, startSize and spinSpeed. It also sets f_107231_ and f_107204_ to the same random
 * start, so they begin equal. On each tick, m_5989_ refreshes the sprite, runs the base tick and
 * advances f_107231_ by spinSpeed. It then derives f_107663_ and f_107230_ from t, the fraction
 * f_107224_ over f_107225_.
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
 * Spinning ice shard that shrinks and fades over its lifetime.
 */
class FrostShardParticle private constructor(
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
     * Chosen once at construction, startSize is the t = 0 end of the linear size ramp toward
     * endSize.
     */
    private val startSize: Float
    private val endSize = 0.03f
    /**
     * Added to f_107231_ on every tick. It is (draw - 0.5) * 0.35, so a draw of 0.2 gives -0.105
     * and the spin direction differs between particles.
     */
    private val spinSpeed: Float

    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz

        f_107226_ = 0.0f
        f_172258_ = 0.9f
        f_107225_ = 24 + f_107223_.m_188503_(10)
        startSize = 0.22f + f_107223_.m_188501_() * 0.08f
        f_107663_ = startSize
        spinSpeed = (f_107223_.m_188501_() - 0.5f) * 0.35f
        f_107231_ = f_107223_.m_188501_() * (Math.PI.toFloat() * 2.0f)
        f_107204_ = f_107231_
        f_107219_ = false
        f_107230_ = 1.0f

        m_108339_(sprites)
    }

    /**
     * Returns the constant 15_728_880 whatever partialTick is.
     */
    override fun m_6355_(partialTick: Float): Int = 15_728_880

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        // Copied before this tick's increment, so after each tick f_107204_ trails f_107231_ by
        // one spinSpeed step.
        f_107204_ = f_107231_
        f_107231_ += spinSpeed

        // coerceAtLeast(1) keeps the divisor nonzero, and since life is a Float, t comes from
        // float division.
        val life = f_107225_.coerceAtLeast(1).toFloat()
        val t = f_107224_ / life
        // Linear from startSize to endSize: with startSize 0.26, t = 0.5 gives 0.26 + (0.03 -
        // 0.26) * 0.5 = 0.145.
        f_107663_ = startSize + (endSize - startSize) * t

        val fadeStart = 0.55f
        // Stays at 1 until t reaches 0.55, then falls linearly to zero at t = 1. For example, t =
        // 0.775 gives 1 - 0.225 / 0.45 = 0.5.
        f_107230_ = if (t < fadeStart) 1.0f else (1.0f - ((t - fadeStart) / (1.0f - fadeStart))).coerceIn(0.0f, 1.0f)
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
        ): Particle = FrostShardParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
