package io.github.zallenex.hexlove.client.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.ParticleRenderType
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.particle.TextureSheetParticle
import net.minecraft.core.particles.SimpleParticleType

/**
 * A rising bubble that swells until `BURST_AT`, then pops with a brief size
 * kick while fading out.
 */
internal class QuicksandBubbleParticle private constructor(
    level: ClientLevel,
    x: Double,
    y: Double,
    z: Double,
    private val sprites: SpriteSet,
) : TextureSheetParticle(level, x, y, z, 0.0, 0.0, 0.0) {
    private val peakSize: Float

    init {
        f_107226_ = 0f
        f_172258_ = 0.86f
        // m_5989_ divides by this after coercing it to at least 1, so it never divides by zero.
        f_107225_ = 18 + f_107223_.m_188503_(8)
        peakSize = 0.16f + f_107223_.m_188501_() * 0.08f
        // Equals the t = 0 value of the inflate branch in m_5989_, peakSize * 0.25, so the size
        // does not jump on the first call.
        f_107663_ = peakSize * 0.25f
        f_107216_ = 0.006 + f_107223_.m_188500_() * 0.004
        f_107219_ = false
        f_107230_ = 0.92f
        // sand-brown
        m_107253_(0.80f, 0.68f, 0.46f)
        m_108339_(sprites)
    }

    override fun m_7556_(): ParticleRenderType = ParticleRenderType.f_107431_

    override fun m_5989_() {
        m_108339_(sprites)
        super.m_5989_()

        val t = f_107224_.toFloat() / f_107225_.coerceAtLeast(1)
        // Both branches give peakSize at t = BURST_AT, so the switch is continuous; t = 0.31 gives
        // 0.625 * peakSize and t = 1 gives 1.7 * peakSize.
        f_107663_ = if (t < BURST_AT) {
            // Inflate to full size so the bubble is plainly visible.
            peakSize * (0.25f + 0.75f * (t / BURST_AT))
        } else {
            // Pop: grow past the peak size up to 170% while fading out.
            peakSize * (1f + 0.7f * ((t - BURST_AT) / (1f - BURST_AT)))
        }
        // Holds 0.92 until BURST_AT, then falls linearly to 0 at t = 1; t = 0.81 gives 0.46. Past
        // t = 1 coerceIn keeps it at 0.
        f_107230_ = if (t < BURST_AT) 0.92f else (0.92f * (1f - (t - BURST_AT) / (1f - BURST_AT))).coerceIn(0f, 1f)
    }

    private companion object {
        /** Life fraction when the bubble pops. */
        const val BURST_AT = 0.62f
    }

    class Factory(private val sprites: SpriteSet) : ParticleProvider<SimpleParticleType> {
        /**
         * vx, vy and vz are dropped here; the constructor sets f_107216_ from f_107223_ instead.
         */
        override fun m_6966_(
            type: SimpleParticleType,
            level: ClientLevel,
            x: Double,
            y: Double,
            z: Double,
            vx: Double,
            vy: Double,
            vz: Double,
        ): Particle = QuicksandBubbleParticle(level, x, y, z, sprites)
    }
}
