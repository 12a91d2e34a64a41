/*
 * Defines a client-side textured particle. The base constructor gets zeros for its last three
 * arguments, and the constructor then writes vx, vy and vz into the inherited fields itself, sets
 * fixed and random starting values, and picks a sprite from the shared SpriteSet. Each m_5989_
 * call picks the sprite again and runs the base logic. It then reshapes f_107663_ and f_107230_
 * from the fraction f_107224_ / f_107225_. The private constructor is reached only through the
 * nested Factory, which passes its one SpriteSet to every particle it builds.
 */
package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

class CocoonSilkParticle private constructor(
    level: ClientLevel,
    x: Double,
    y: Double,
    z: Double,
    vx: Double,
    vy: Double,
    vz: Double,
    private val sprites: SpriteSet,
) : TextureSheetParticle(level, x, y, z, 0.0, 0.0, 0.0) {
    /**
     * Kept apart from f_107663_ because m_5989_ overwrites f_107663_ on every call, so scaling
     * from this stored start keeps the shrink from compounding.
     */
    private val startSize: Float

    init {
        this.f_107215_ = vx
        this.f_107216_ = vy
        this.f_107217_ = vz
        this.f_107226_ = 0.005f
        this.f_172258_ = 0.86f
        this.f_107225_ = 18 + f_107223_.m_188503_(8)
        this.startSize = 0.11f + f_107223_.m_188501_() * 0.04f
        this.f_107663_ = startSize
        // Random starting rotation; tick() keeps turning it.
        this.f_107231_ = (f_107223_.m_188501_() - 0.5f) * 0.6f
        this.f_107204_ = f_107231_
        this.f_107219_ = false
        this.f_107227_ = 1.0f
        this.f_107228_ = 1.0f
        this.f_107229_ = 1.0f
        this.f_107230_ = 0.92f
        this.m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_
    override fun m_6355_(partialTick: Float): Int = 15728880

    override fun m_5989_() {
        m_108339_(sprites)
        // f_107204_ takes the old value of f_107231_ before the 0.02 step, so after each call the
        // pair differs by exactly 0.02.
        f_107204_ = f_107231_
        f_107231_ += 0.02f
        super.m_5989_()
        // coerceAtLeast(1) keeps the divisor nonzero. With t = 0.5, f_107663_ becomes 0.7 ×
        // startSize, and at t = 1 it is 0.4 × startSize.
        val t = (f_107224_.toFloat() / f_107225_.coerceAtLeast(1).toFloat())
        f_107663_ = startSize * (1.0f - t * 0.6f)
        // f_107230_ holds at 0.92 until t reaches 0.66, then falls linearly. For example, t = 0.8
        // gives 0.92 × (1 − 0.42) ≈ 0.53, and the clamp pins it at 0 from about t = 0.99 on.
        f_107230_ = if (t < 0.66f) 0.92f else (0.92f * (1.0f - ((t - 0.66f) * 3.0f))).coerceIn(0.0f, 0.92f)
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
        ): Particle = CocoonSilkParticle(level, x, y, z, vx, vy, vz, sprites)
    }
}
