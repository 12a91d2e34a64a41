/*
 * Defines a particle that copies its vx, vy and vz spawn arguments into f_107215_, f_107216_ and
 * f_107217_ and lowers f_107230_ over the back half of its life; the nested Factory is the only
 * way to build one and gives every particle the same SpriteSet.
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
 * Small red nip over a parasite's host; it hangs briefly and fades.
 */
class ParasiteBiteParticle private constructor(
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
        // The superclass gets zero for all three components; the raw vx, vy and vz are written
        // here instead.
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz
        f_107226_ = 0.0f
        f_172258_ = 0.8f
        f_107225_ = 8 + f_107223_.m_188503_(6)
        f_107663_ = 0.12f + f_107223_.m_188501_() * 0.06f
        f_107219_ = false
        f_107230_ = 1.0f
        m_108339_(sprites)
    }

    /**
     * Returns 15_728_880 whatever the partial tick.
     */
    override fun m_6355_(partialTick: Float): Int = 15_728_880

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()
        // Full alpha for the first half of life, then linear to 0 at the end.
        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        f_107230_ = if (t < 0.5f) 1.0f else ((1.0f - t) * 2.0f).coerceIn(0.0f, 1.0f)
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
        ): Particle = ParasiteBiteParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
