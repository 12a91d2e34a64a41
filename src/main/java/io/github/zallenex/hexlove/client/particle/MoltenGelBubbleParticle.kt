/*
 * Defines a particle that copies its vx, vy and vz spawn arguments into f_107215_, f_107216_ and
 * f_107217_ and, once past two thirds of f_107225_, scales f_107663_ down on every m_5989_; the
 * nested Factory builds each one with its shared SpriteSet.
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
 * Glowing bubble of molten gel; moves as sent, then shrinks away.
 */
class MoltenGelBubbleParticle private constructor(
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
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz
        f_107226_ = 0.25f
        f_172258_ = 0.9f
        f_107225_ = 14 + f_107223_.m_188503_(8)
        f_107663_ = 0.12f + f_107223_.m_188501_() * 0.08f
        f_107219_ = true
        f_107230_ = 1.0f
        m_108339_(sprites)
    }

    /**
     * The same constant 15_728_880 as the lava spark, whatever the partial tick.
     */
    override fun m_6355_(partialTick: Float): Int = 15_728_880

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()
        // Shrinks over the last third of its life.
        if (f_107224_ * 3 > f_107225_ * 2) f_107663_ *= 0.9f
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
        ): Particle = MoltenGelBubbleParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
