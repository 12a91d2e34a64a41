// Stand-in for Hex Casting's iotas (Iota, BooleanIota, DoubleIota, EntityIota, Vec3Iota) (not served here): only what hexlove calls and reads.
package at.petrak.hexcasting.api.casting.iota

import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3

/** One value on a casting stack. */
abstract class Iota

data class BooleanIota(val bool: Boolean) : Iota()

data class DoubleIota(val double: Double) : Iota()

data class EntityIota(val entity: Entity) : Iota()

data class Vec3Iota(val vec3: Vec3) : Iota()
