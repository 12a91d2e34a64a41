/*
 * Defines a client-side textured particle that starts with the passed vx, vy and vz and sets
 * f_107219_ to true. Its f_107230_ starts at 0.55. Each m_5989_ call picks the sprite again and
 * runs the base logic, then ramps f_107230_ down to 0 over the last four steps of f_107225_. The
 * nested Factory is the only way to create one, and it hands every instance the same SpriteSet.
 */
package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

class DrowningDropParticle private constructor(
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
        // The base constructor was given zeros for these, so the caller's vx, vy and vz are
        // written in afterwards.
        this.f_107215_ = vx
        this.f_107216_ = vy
        this.f_107217_ = vz
        this.f_107226_ = 0.09f
        this.f_172258_ = 0.98f
        this.f_107225_ = 22 + f_107223_.m_188503_(8)
        this.f_107663_ = 0.16f + f_107223_.m_188501_() * 0.04f
        this.f_107219_ = true
        this.f_107230_ = 0.55f
        this.m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()
        // For example, with f_107225_ = 24 and f_107224_ = 22, two steps remain, so f_107230_ =
        // 0.55 × 2 / 4 = 0.275. It reaches 0 when f_107224_ equals f_107225_.
        if (f_107224_ > f_107225_ - 4) {
            f_107230_ = (0.55f * (f_107225_ - f_107224_).toFloat() / 4.0f).coerceIn(0.0f, 0.55f)
        }
    }

    /**
     * One Factory holds a single SpriteSet. Each m_6966_ call returns a new particle that uses it,
     * and the type argument is not read.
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
        ): Particle = DrowningDropParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
