// Stand-in for Hex Casting's ParticleSpray (not served here): only what hexlove calls.
package at.petrak.hexcasting.api.casting

import net.minecraft.world.phys.Vec3

/** Particles a cast shows at [pos]: a still cloud, or a burst flung outward, of the given size. */
data class ParticleSpray(val pos: Vec3, val size: Double, val outward: Boolean) {
    /**
     * Holds no velocity, spread or count, unlike Hex Casting's.
     */
    companion object {
        @JvmStatic
        fun cloud(pos: Vec3, size: Double) = ParticleSpray(pos, size, false)

        @JvmStatic
        fun burst(pos: Vec3, size: Double) = ParticleSpray(pos, size, true)
    }
}
