package io.github.zallenex.hexlove.soul

import java.util.Locale

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.LivingEntity

/**
 * Which mobs a beast hunts, keyed by the beast's donor species.
 */
internal object ThreadPrey {
    /** Beast donor species → the entity-type paths it hunts. Absence means the beast hunts nothing. */
    private val TABLE: Map<String, Set<String>> = mapOf(
        "wolf" to setOf("sheep", "rabbit", "fox", "chicken", "skeleton", "stray"),
        "chimera" to setOf("pig", "cow", "sheep"),
        "cat" to setOf("rabbit", "chicken", "tadpole"),
        "ocelot" to setOf("rabbit", "chicken", "tadpole"),
        "fox" to setOf("chicken", "rabbit", "cod", "salmon"),
        "polar_bear" to setOf("cod", "salmon", "fox"),
        "axolotl" to setOf("cod", "salmon", "tropical_fish", "pufferfish", "squid", "glow_squid", "tadpole"),
        "frog" to setOf("slime", "magma_cube"),
    )

    /**
     * Whether a beast of the [donorId] species counts [candidate] as prey. Both ids are compared by their
     * lowercased path only.
     */
    fun matches(
        donorId: ResourceLocation,
        candidate: LivingEntity,
    ): Boolean {
        // The namespace is dropped, so a donor id with path "wolf" from any namespace uses the
        // wolf row. A species with no row hunts nothing.
        val prey = TABLE[donorId.path.lowercase(Locale.ROOT)] ?: return false
        // Only the registry path is compared, so any mob type whose path is listed counts as prey,
        // whatever its namespace.
        return BuiltInRegistries.ENTITY_TYPE.getKey(candidate.type).path.lowercase(Locale.ROOT) in prey
    }
}
