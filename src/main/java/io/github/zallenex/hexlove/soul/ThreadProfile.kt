package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.bond.Desire

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.attributes.DefaultAttributes

/**
 * A woven scale's personality — what the two loom minigames do and how hard they are.
 *
 * @property gridSize side length of the square-sequence grid.
 * @property touchShape the pattern of the pressure-contour grid (see [TouchShape]).
 * @property waves how many waves the contour pattern has.
 * @property desires the beast's drives.
 * @property habits the beast's quirks.
 */
data class ThreadProfile(
    val gridSize: Int,
    val touchShape: TouchShape,
    val waves: Int,
    val desires: Set<Desire>,
    val habits: List<Habit>,
) {
    companion object {
        /** Lowest grid side still supported. */
        const val MIN_SUPPORTED_GRID = 3

        /** The supported grid range. */
        const val MIN_GRID = 3
        const val MAX_GRID = 7
        const val MIN_WAVES = 4
        const val MAX_WAVES = 8

        private val EASY_SHAPES = listOf(TouchShape.CROSS, TouchShape.DIAGONAL, TouchShape.SQUARE)
        private val STANDARD_SHAPES = listOf(TouchShape.CROSS, TouchShape.DIAGONAL, TouchShape.SQUARE, TouchShape.CROSS_PLUS_ONE, TouchShape.KNIGHT)

        /**
         * Profile derived from the body's own strength: the grid scales with the body's
         * max-health/attack strength (3‑7), the shape is a stable pick per description id from a
         * strength-gated pool, and desires and habits are empty.
         */
        fun defaultFor(mob: Mob): ThreadProfile = fromStrength(mob.type.descriptionId, strengthFactor(mob))

        /**
         * Derived from the donor species' registered attribute defaults. Unknown donor types, or types
         * without registered living attributes, fall back to the body's strength.
         */
        fun defaultForDonor(
            donorId: ResourceLocation,
            body: Mob,
        ): ThreadProfile {
            // An unknown donor id gives null here, so both the strength and the description id
            // come from the body instead.
            val type = BuiltInRegistries.ENTITY_TYPE.getOptional(donorId).orElse(null)
            // A known type without living attributes still keeps the donor's description id for
            // the shape pick, but it takes the body's strength.
            val strength = type?.let { typeStrengthFactor(it) } ?: strengthFactor(body)
            val id = type?.descriptionId ?: body.type.descriptionId
            return fromStrength(id, strength)
        }

        private fun fromStrength(
            descriptionId: String,
            strength: Double,
        ): ThreadProfile {
            val grid =
                when {
                    // The thresholds sit on the 1–6 strength range. For example, strength 1.5
                    // gives a grid of 3 and strength 2.3 gives a grid of 4.
                    strength < 1.6 -> 3
                    strength < 2.5 -> 4
                    strength < 3.5 -> 5
                    strength < 4.75 -> 6
                    else -> 7
                }
            // Strength is at least 1, so this is at least 5. For example, 2.7 gives 6 waves, and
            // 4.0 or more gives the cap of 8.
            val waves = (4 + strength.toInt()).coerceIn(4, 8)
            val shape = touchShapeFrom(descriptionId, strength)
            return ThreadProfile(grid, shape, waves, emptySet(), emptyList())
        }

        /** [strengthFactor] from a type's registered defaults, or `null` when it registers no living attributes. */
        @Suppress("UNCHECKED_CAST")
        private fun typeStrengthFactor(type: EntityType<*>): Double? {
            // The generic cast is erased and not checked here. Non-living types are filtered out
            // by the supplier checks below.
            val living = type as EntityType<out LivingEntity>
            if (!DefaultAttributes.hasSupplier(living)) return null
            val supplier = DefaultAttributes.getSupplier(living)
            if (!supplier.hasAttribute(Attributes.MAX_HEALTH)) return null
            val maxHealth = supplier.getBaseValue(Attributes.MAX_HEALTH)
            val damage = if (supplier.hasAttribute(Attributes.ATTACK_DAMAGE)) supplier.getBaseValue(Attributes.ATTACK_DAMAGE) else 0.0
            // This is the same formula as strengthFactor, but it uses base values, so modifiers on
            // a live mob never affect it.
            return (1.0 + (maxHealth + damage * 2.0) / 40.0).coerceAtLeast(1.0).coerceAtMost(6.0)
        }

        /** A body's minigame strength: 1 + (max health + 2 × attack damage) / 40, clamped 1‑6. */
        fun strengthFactor(mob: Mob): Double {
            val maxHealth = mob.maxHealth
            // A mob without an attack-damage attribute counts as doing 0 damage.
            val damage = mob.getAttribute(Attributes.ATTACK_DAMAGE)?.value ?: 0.0
            // Example: 40 max health and 6 damage give 1 + 52 / 40 = 2.3.
            val raw = 1.0 + (maxHealth + damage * 2.0) / 40.0
            return raw.coerceAtLeast(1.0).coerceAtMost(6.0)
        }

        /** A stable pick from a strength-gated shape pool, keyed by the description id. */
        private fun touchShapeFrom(
            id: String,
            strength: Double,
        ): TouchShape {
            val library =
                when {
                    // These gates differ from the grid thresholds. For example, strength 1.8 gives
                    // grid 4 but still draws only from the easy shapes.
                    strength < 2.0 -> EASY_SHAPES
                    strength < 3.25 -> STANDARD_SHAPES
                    else -> TouchShape.entries
                }
            // The unsigned remainder keeps a negative hashCode in range. String hashes are stable,
            // so an id always picks the same shape while the pools keep their order.
            return library[java.lang.Integer.remainderUnsigned(id.hashCode(), library.size)]
        }
    }
}
