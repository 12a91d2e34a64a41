/*
 * Defines a client-side textured particle whose velocity-style fields take the values passed to
 * the factory. Each m_5989_ call picks the sprite again, runs the base logic, and then adds a
 * small random nudge to f_107215_ and f_107217_. Over the last four steps of f_107225_, it scales
 * f_107230_ from 0.85 down to 0. Instances are built only through the nested Factory, which shares
 * its SpriteSet with all of them.
 */
package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

class DesiccationCrackParticle private constructor(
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
        // The base constructor received zeros for these three, so the values from vx, vy and vz
        // are set here instead.
        this.f_107215_ = vx
        this.f_107216_ = vy
        this.f_107217_ = vz
        this.f_107226_ = 0.02f
        this.f_172258_ = 0.94f
        this.f_107225_ = 18 + f_107223_.m_188503_(6)
        this.f_107663_ = 0.14f + f_107223_.m_188501_() * 0.05f
        this.f_107219_ = false
        this.f_107230_ = 0.85f
        this.m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()
        // The nudges are applied after super.m_5989_(), so each one is first used by the next
        // call. f_107216_ gets no nudge.
        f_107215_ += (f_107223_.m_188500_() - 0.5) * 0.003
        f_107217_ += (f_107223_.m_188500_() - 0.5) * 0.003
        // Linear fade from 0.85 to 0. With f_107225_ = 20, f_107224_ values of 17, 18, 19 and 20
        // give 0.6375, 0.425, 0.2125 and 0. The clamp also covers any f_107224_ past f_107225_.
        if (f_107224_ > f_107225_ - 4) {
            f_107230_ = (0.85f * (f_107225_ - f_107224_).toFloat() / 4.0f).coerceIn(0.0f, 0.85f)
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
        ): Particle = DesiccationCrackParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
