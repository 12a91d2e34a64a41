/*
 * Defines a textured particle whose nested Factory hands a SpriteSet to the private constructor.
 * The constructor halves the incoming velocity and picks random values for f_107225_ and
 * f_107663_. On each tick, m_5989_ first refreshes the sprite and runs the base tick. After tick 2
 * it nudges f_107215_ and f_107217_ by small random amounts, and in the last six ticks before
 * f_107225_ it lowers f_107230_ toward zero.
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
 * Lightweight spark that drifts sideways and fades out over its last ticks.
 */
class FeverSparkParticle private constructor(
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
     * The base constructor is given zero velocity. The passed vx, vy and vz are then halved into
     * f_107215_, f_107216_ and f_107217_, so a vy of 0.2 becomes 0.1.
     */
    init {
        f_107215_ = vx * 0.5
        f_107216_ = vy * 0.5
        f_107217_ = vz * 0.5

        f_107226_ = 0.0f
        f_172258_ = 0.86f
        f_107225_ = 18 + f_107223_.m_188503_(10)
        f_107663_ = 0.13f + f_107223_.m_188501_() * 0.05f
        f_107219_ = false
        m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        // While f_107224_ is 2 or less, no jitter is added. After that each nudge is (draw - 0.5)
        // * 0.008, so a draw of 0.75 adds 0.002.
        if (f_107224_ > 2) {
            f_107215_ += (f_107223_.m_188500_() - 0.5) * 0.008
            f_107217_ += (f_107223_.m_188500_() - 0.5) * 0.008
        }

        val fadeStart = f_107225_ - 6
        // With f_107225_ = 20, fading starts once f_107224_ passes 14, and at 17 the value is (20
        // - 17) / 6 = 0.5. Dividing by 6.0f turns the Int difference into a Float.
        if (f_107224_ > fadeStart) {
            f_107230_ = ((f_107225_ - f_107224_) / 6.0f).coerceIn(0.0f, 1.0f)
        }
    }

    /**
     * Holds the SpriteSet and passes it to each particle it creates. Because the constructor is
     * private, this nested class is the way to build one.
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
            vz: Double
        ): Particle = FeverSparkParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
