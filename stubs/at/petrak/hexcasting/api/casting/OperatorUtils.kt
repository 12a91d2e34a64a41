// Stand-in for Hex Casting's OperatorUtils (not served here): only what hexlove calls.
package at.petrak.hexcasting.api.casting

import at.petrak.hexcasting.api.casting.iota.DoubleIota
import at.petrak.hexcasting.api.casting.iota.EntityIota
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.Vec3Iota
import at.petrak.hexcasting.api.casting.mishaps.CastingMishap
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3

/** Reads argument [idx] of [argc]; a missing, mistyped or unfit argument is a mishap naming what was wanted. */
object OperatorUtils {
    @JvmStatic
    fun getEntity(args: List<Iota>, idx: Int, argc: Int): Entity {
        // Here a missing argument becomes an invalid-value mishap. In Hex Casting the same call
        // throws a not-enough-args mishap instead.
        val iota = args.getOrNull(idx)
        if (iota is EntityIota && !iota.entity.isRemoved) return iota.entity
        throw invalid(idx, argc, "entity")
    }

    @JvmStatic
    fun getPositiveDouble(args: List<Iota>, idx: Int, argc: Int): Double {
        val iota = args.getOrNull(idx)
        if (iota is DoubleIota && iota.double > 0.0 && iota.double.isFinite()) return iota.double
        throw invalid(idx, argc, "double.positive")
    }

    @JvmStatic
    fun getVec3(args: List<Iota>, idx: Int, argc: Int): Vec3 {
        val iota = args.getOrNull(idx)
        if (iota is Vec3Iota) return iota.vec3
        throw invalid(idx, argc, "vector")
    }

    private fun invalid(idx: Int, argc: Int, wanted: String) =
        CastingMishap("hexcasting.mishap.invalid_value", argc - 1 - idx, wanted)
}
