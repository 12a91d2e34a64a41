/*
 * Creates a client-side textured particle that moves with the velocity passed in and, once
 * f_107224_ passes half of f_107225_, scales f_107230_ down linearly toward 0. Factory holds one
 * SpriteSet and gives it to every particle it builds, which reapplies it via m_108339_ at
 * construction and at the start of each m_5989_.
 */
package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

class WitherBloodDropParticle private constructor(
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
     * The superclass receives zero velocity, so the requested vx, vy and vz take effect only
     * through these assignments.
     */
    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz
        f_107226_ = 0.02f
        f_172258_ = 0.94f
        f_107225_ = 14 + f_107223_.m_188503_(6)
        f_107663_ = 0.18f + f_107223_.m_188501_() * 0.04f
        f_107219_ = true
        f_107230_ = 1.0f
        m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()
        // Fade out over the second half of the lifetime
        val half = f_107225_ / 2
        if (f_107224_ > half) {
            val remaining = (f_107225_ - f_107224_).toFloat()
            // Clamping to 1 keeps the division finite; e.g. f_107225_ 16 gives half 8, and at
            // f_107224_ 12 f_107230_ becomes 4 / 8 = 0.5.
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
            vz: Double
        ): Particle = WitherBloodDropParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
