/*
 * Defines a brief textured particle created through the nested Factory, which supplies the
 * SpriteSet. The constructor copies the velocity, sets f_107226_ to 0.04, and picks random values
 * for f_107225_ and startSize, seeding f_107663_ from startSize. Meanwhile, m_6355_ returns a
 * constant. On each tick, m_5989_ refreshes the sprite and runs the base tick. It then grows
 * f_107663_ in proportion to t, while f_107230_ stays at 1 until t = 0.6 and then falls to 0.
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
 * Brief fullbright flash that grows while it fades out.
 */
class LavaGeyserFlashParticle private constructor(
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
     * The base for multiplicative growth, so the size on any tick depends on this value and not on
     * the previous tick's size.
     */
    private val startSize: Float

    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz

        f_107226_ = 0.04f
        f_172258_ = 0.92f
        f_107225_ = 10 + f_107223_.m_188503_(5)
        startSize = 0.16f + f_107223_.m_188501_() * 0.06f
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

        // Uses float division with a divisor of at least 1.
        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        // At t = 1 the size is 1.6 times startSize. With startSize 0.2 and t = 0.5 it is 0.2 * 1.3
        // = 0.26.
        f_107663_ = startSize * (1.0f + (t * 0.6f))
        // The last 40% of the life fades linearly: t = 0.8 gives 1 - 0.2 / 0.4 = 0.5.
        f_107230_ = if (t < 0.6f) 1.0f else (1.0f - ((t - 0.6f) / 0.4f)).coerceIn(0.0f, 1.0f)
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
        ): Particle = LavaGeyserFlashParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
