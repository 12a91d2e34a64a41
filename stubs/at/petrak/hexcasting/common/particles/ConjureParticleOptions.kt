// Stand-in for Hex Casting's ConjureParticleOptions (not served here): only what hexlove calls.
package at.petrak.hexcasting.common.particles

import net.minecraft.core.particles.ParticleOptions
import net.minecraft.core.particles.ParticleType

/** A conjured-light particle in colour [color] (0xRRGGBB with alpha). */
data class ConjureParticleOptions(val color: Int) : ParticleOptions {
    override fun m_6012_(): ParticleType<ConjureParticleOptions> = TYPE

    companion object {
        @JvmField
        val TYPE: ParticleType<ConjureParticleOptions> = object : ParticleType<ConjureParticleOptions>(false) {}
    }
}
