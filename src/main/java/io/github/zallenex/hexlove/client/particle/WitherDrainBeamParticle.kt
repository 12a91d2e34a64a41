/*
 * Creates a client-side textured particle that moves with the velocity passed in, returns a
 * constant from m_6355_, and scales f_107230_ linearly toward 0 once f_107224_ passes half of
 * f_107225_. Factory hands one shared SpriteSet to each particle, which reapplies it through
 * m_108339_ on creation and before every superclass tick.
 */
package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

class WitherDrainBeamParticle private constructor(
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
     * The superclass receives zero velocity, so vx, vy and vz only take effect through these
     * assignments.
     */
    init {
        f_107215_ = vx
        f_107216_ = vy
        f_107217_ = vz
        f_107226_ = 0f
        f_172258_ = 1.0f
        f_107225_ = 6 + f_107223_.m_188503_(4)
        f_107663_ = 0.24f + f_107223_.m_188501_() * 0.06f
        f_107219_ = false
        f_107230_ = 1.0f
        m_108339_(sprites)
    }

    // Full brightness regardless of surrounding light
    override fun m_6355_(partialTick: Float): Int = 15728880

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()
        // Fade out over the second half of the lifetime
        val half = f_107225_ / 2
        if (f_107224_ > half) {
            val remaining = (f_107225_ - f_107224_).toFloat()
            // With an odd f_107225_ the fade span is the larger half: f_107225_ 9 gives half 4 and
            // span 5, so at f_107224_ 7 f_107230_ is 2 / 5 = 0.4; the clamp to 1 prevents division
            // by zero.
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
        ): Particle = WitherDrainBeamParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
