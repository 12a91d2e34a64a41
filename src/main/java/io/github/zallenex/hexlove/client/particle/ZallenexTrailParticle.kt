/*
 * Creates client-side textured trail particles in four variants, with Kind choosing f_172258_, the
 * f_107225_ base, the base size and the spin. Each tick the particle advances f_107231_ by spin,
 * keeping the prior angle in f_107204_, then recomputes f_107663_ and f_107230_ from the elapsed
 * fraction t of f_107225_. Factory binds one SpriteSet and one Kind to every particle it creates.
 */
package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

class ZallenexTrailParticle private constructor(
    level: ClientLevel,
    x: Double,
    y: Double,
    z: Double,
    vx: Double,
    vy: Double,
    vz: Double,
    private val sprites: SpriteSet,
    private val kind: Kind
) : TextureSheetParticle(level, x, y, z, 0.0, 0.0, 0.0) {
    enum class Kind {
        STITCH,
        CURL,
        RIBBON,
        GLINT
    }

    private val startSize: Float
    /**
     * Fixed per-tick step added to f_107231_; RIBBON, CURL and STITCH pick its sign from
     * m_188499_, while GLINT keeps 0 and never turns.
     */
    private val spin: Float

    init {
        f_107215_ = vx + (f_107223_.m_188500_() - 0.5) * 0.012
        // Each axis gets its own random offset scaled by 0.012, and CURL alone adds 0.008 to the
        // vertical component.
        f_107216_ = vy + (f_107223_.m_188500_() - 0.5) * 0.012 + if (kind == Kind.CURL) 0.008 else 0.0
        f_107217_ = vz + (f_107223_.m_188500_() - 0.5) * 0.012
        f_107226_ = 0.0f
        f_172258_ = when (kind) {
            Kind.RIBBON -> 0.9f
            Kind.CURL -> 0.93f
            else -> 0.88f
        }
        f_107225_ = when (kind) {
            Kind.RIBBON -> 13 + f_107223_.m_188503_(5)
            Kind.CURL -> 18 + f_107223_.m_188503_(6)
            Kind.STITCH -> 14 + f_107223_.m_188503_(5)
            Kind.GLINT -> 9 + f_107223_.m_188503_(4)
        }
        val baseSize = when (kind) {
            Kind.RIBBON -> 0.140f
            Kind.CURL -> 0.160f
            Kind.STITCH -> 0.130f
            Kind.GLINT -> 0.110f
        }
        startSize = baseSize * (0.86f + f_107223_.m_188501_() * 0.28f)
        spin = when (kind) {
            Kind.RIBBON -> if (f_107223_.m_188499_()) 0.025f else -0.025f
            Kind.CURL -> if (f_107223_.m_188499_()) 0.070f else -0.070f
            Kind.STITCH -> if (f_107223_.m_188499_()) 0.035f else -0.035f
            Kind.GLINT -> 0.0f
        }
        f_107663_ = startSize
        f_107231_ = f_107223_.m_188501_() * Math.PI.toFloat() * 2.0f
        f_107204_ = f_107231_
        f_107219_ = false
        f_107230_ = 1.0f
        m_108339_(sprites)
    }

    // Full brightness regardless of surrounding light
    override fun m_6355_(partialTick: Float): Int = 15728880

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        // The current angle is saved before spin is added, so after each tick f_107204_ lags
        // f_107231_ by exactly one spin step.
        f_107204_ = f_107231_
        f_107231_ += spin
        super.m_5989_()
        m_108339_(sprites)

        // coerceAtLeast(1) guards the division; e.g. f_107225_ 20 and f_107224_ 10 give t 0.5, so
        // f_107663_ is startSize times 0.83, or times 1.28 * 0.83 for GLINT, whose sine term peaks
        // at mid-life.
        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        val breathe = if (kind == Kind.GLINT) 1.0f + 0.28f * kotlin.math.sin(t * Math.PI).toFloat() else 1.0f
        f_107663_ = startSize * breathe * (1.0f - t * 0.34f)
        // f_107230_ stays 1 until t reaches 0.55, then falls linearly to 0 at t = 1; at t 0.775 it
        // is 0.225 / 0.45 = 0.5.
        f_107230_ = if (t < 0.55f) 1.0f else ((1.0f - t) / 0.45f).coerceIn(0.0f, 1.0f)
    }

    class Factory(private val sprites: SpriteSet, private val kind: Kind) : ParticleProvider<SimpleParticleType> {
        override fun m_6966_(
            type: SimpleParticleType,
            level: ClientLevel,
            x: Double,
            y: Double,
            z: Double,
            vx: Double,
            vy: Double,
            vz: Double
        ): Particle = ZallenexTrailParticle(level, x, y, z, vx, vy, vz, sprites, kind)
    }
}
