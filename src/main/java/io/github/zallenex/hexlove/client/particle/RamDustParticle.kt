/*
 * Builds a dust-puff particle through its nested Factory from the caller's position and velocity
 * and the factory's SpriteSet. The constructor picks a random startSize, sets endSize to 2.1 times
 * it, and gives f_107204_ and f_107231_ one shared random angle. Each m_5989_ call runs the base
 * tick, moves f_107663_ between the two sizes by t (the used share of f_107225_), and fades
 * f_107230_ by t squared.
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
 * Grey-tan dust puff that expands and fades out.
 */
internal class RamDustParticle private constructor(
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
    private val endSize: Float

    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz

        f_107226_ = 0f
        f_172258_ = 0.78f
        f_107225_ = 12 + f_107223_.m_188503_(7)
        startSize = 0.09f + f_107223_.m_188501_() * 0.05f
        endSize = startSize * 2.1f
        f_107663_ = startSize
        f_107219_ = false
        f_107230_ = 0.85f

        val grey = 0.72f + f_107223_.m_188501_() * 0.16f
        // Blue is cut more than green, which gives the random grey base a tan cast.
        m_107253_(grey, grey * 0.93f, grey * 0.78f)
        f_107204_ = f_107223_.m_188501_() * 3.1415927f * 2f
        // Both fields start at the same angle, and m_5989_ never changes them, so the puff keeps
        // one fixed rotation.
        f_107231_ = f_107204_

        m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        // For example, startSize 0.1 gives endSize 0.21, so at t = 0.5 f_107663_ is 0.155.
        f_107663_ = startSize + (endSize - startSize) * t
        // Squaring t keeps the puff mostly opaque early on: t = 0.5 still gives 0.85 × 0.75 ≈
        // 0.64, and t = 1 gives 0.
        f_107230_ = (0.85f * (1f - t * t)).coerceIn(0f, 1f)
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
        ): Particle = RamDustParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
