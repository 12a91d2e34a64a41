/*
 * Builds a spinning blur particle through its nested Factory from the caller's position and
 * velocity and the factory's SpriteSet. The constructor picks a random spin direction and a rate
 * tied to the starting speed, and it starts f_107204_ and f_107231_ at one random angle. Each
 * m_5989_ call runs the base tick and advances the angle. It then grows f_107663_ and lowers
 * f_107230_ by t, the used share of f_107225_.
 */
package io.github.zallenex.hexlove.client.particle

import kotlin.math.sqrt
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

/**
 * Pale spinning blur that grows slightly and fades out; faster particles
 * spin faster.
 */
internal class RamSwirlParticle private constructor(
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
    private val spinSpeed: Float

    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz

        f_107226_ = 0f
        f_172258_ = 0.88f
        f_107225_ = 10 + f_107223_.m_188503_(6)
        startSize = 0.11f + f_107223_.m_188501_() * 0.05f
        f_107663_ = startSize
        f_107219_ = false
        f_107230_ = 0.75f

        // The speed is measured from the velocity passed in, before any tick has run.
        val speed = sqrt(vx * vx + vy * vy + vz * vz).toFloat()
        // The rate is 0.18 plus 1.6 times the speed, capped at 0.75 before the random sign is
        // applied. A speed of 0.2 gives 0.5, and any speed above about 0.356 reaches the cap.
        spinSpeed = (if (f_107223_.m_188499_()) 1f else -1f) * (0.18f + speed * 1.6f).coerceAtMost(0.75f)
        f_107204_ = f_107223_.m_188501_() * 3.1415927f * 2f
        f_107231_ = f_107204_

        m_107253_(0.86f, 0.84f, 0.76f)
        m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        // f_107204_ takes the current angle before f_107231_ moves on by spinSpeed, so f_107204_
        // always holds the angle from one tick earlier.
        f_107204_ = f_107231_
        f_107231_ += spinSpeed

        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        // The size grows linearly to 1.35 times startSize while alpha drops from 0.75 to 0; at t =
        // 0.4 that is 1.14 times startSize and 0.45.
        f_107663_ = startSize * (1f + 0.35f * t)
        f_107230_ = (0.75f * (1f - t)).coerceIn(0f, 1f)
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
        ): Particle = RamSwirlParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
