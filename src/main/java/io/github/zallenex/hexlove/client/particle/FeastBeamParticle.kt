/*
 * Defines a short-lived client-side textured particle with f_107226_ set to 0 and f_172258_ set to
 * 1. It starts at full f_107230_ and keeps the passed vx, vy and vz. Each m_5989_ call picks the
 * sprite again and runs the base logic. Once f_107224_ passes half of f_107225_, it fades
 * f_107230_ linearly to 0. The nested Factory builds each instance with its shared SpriteSet.
 */
package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

class FeastBeamParticle private constructor(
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
        this.f_107215_ = vx
        this.f_107216_ = vy
        this.f_107217_ = vz
        this.f_107226_ = 0.0f
        this.f_172258_ = 1.0f
        this.f_107225_ = 6 + f_107223_.m_188503_(4)
        this.f_107663_ = 0.22f + f_107223_.m_188501_() * 0.06f
        this.f_107219_ = false
        this.f_107230_ = 1.0f
        this.m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_
    override fun m_6355_(partialTick: Float): Int = 15728880

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()
        // The division is on integers, so an odd f_107225_ rounds half down. For example, 7 gives
        // 3.
        val half = f_107225_ / 2
        if (f_107224_ > half) {
            val remaining = (f_107225_ - f_107224_).toFloat()
            // The fade spans the steps after half, and the divisor is held at a minimum of 1. With
            // f_107225_ = 7, fadeSpan is 4, so f_107224_ values of 4, 5, 6 and 7 give f_107230_
            // values of 0.75, 0.5, 0.25 and 0.
            val fadeSpan = (f_107225_ - half).toFloat().coerceAtLeast(1.0f)
            f_107230_ = (remaining / fadeSpan).coerceIn(0.0f, 1.0f)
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
        ): Particle = FeastBeamParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
