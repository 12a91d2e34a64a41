/*
 * Builds a slow trail particle through its nested Factory, which passes every instance the
 * factory's SpriteSet. The constructor damps the sideways velocity and fixes f_107225_ at 80. Each
 * m_5989_ call runs the base tick, adds a small upward step to f_107216_, and lowers f_107230_
 * once f_107224_ enters the final 20 ticks.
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
 * Slow trail particle that drifts upward and fades out over its last
 * 20 ticks.
 */
internal class PlagueTrailParticle private constructor(
    level: ClientLevel,
    x: Double,
    y: Double,
    z: Double,
    vx: Double,
    vy: Double,
    vz: Double,
    private val sprites: SpriteSet,
) : TextureSheetParticle(level, x, y, z, 0.0, 0.0, 0.0) {
    init {
        // Only a quarter of vx and vz is kept, while vy passes through whole, so the trail spreads
        // little sideways.
        f_107215_ = vx * 0.25
        f_107216_ = vy
        f_107217_ = vz * 0.25

        f_107226_ = 0f
        f_172258_ = 0.94f
        f_107225_ = 80
        f_107663_ = 0.3f + f_107223_.m_188501_() * 0.1f
        f_107219_ = false
        f_107230_ = 0.7f
        m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        // The step is added after super.m_5989_(), so it builds up on top of whatever the base
        // tick leaves in f_107216_.
        f_107216_ += 0.0015

        val fadeStart = f_107225_ - 20
        if (f_107224_ > fadeStart) {
            // For example, with f_107225_ = 80 and f_107224_ = 70, f = 10 / 20 = 0.5 and f_107230_
            // becomes 0.35; at f_107224_ = 80 it reaches 0.
            val f = (f_107225_ - f_107224_).toFloat() / 20f
            f_107230_ = (0.7f * f).coerceIn(0f, 0.7f)
        }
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
        ): Particle = PlagueTrailParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
