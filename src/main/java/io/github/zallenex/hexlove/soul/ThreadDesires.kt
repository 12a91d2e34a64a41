/*
 * Looks up the behavioural Desire set a donor species passes on, using a fixed table keyed by
 * entity path. forDonor uses the table only when the donor's m_135827_() is "minecraft", with
 * m_135815_() as the key. Any other id, or a path missing from the table, gives an empty set and
 * never null.
 */
package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.bond.Desire
import io.github.zallenex.hexlove.bond.Desire.*
import net.minecraft.resources.ResourceLocation

/** The drives a donor species' thread carries into a body it is grafted into. */
object ThreadDesires {
    /**
     * Each value is a read-only set shared by every caller; a path that is not listed here yields
     * no desires.
     */
    private val BY_PATH: Map<String, Set<Desire>> = mapOf(
        "zombie" to setOf(DEVOUR_LIVING, HUNT_PLAYER, SEEK_SHADE),
        "husk" to setOf(DEVOUR_LIVING, HUNT_PLAYER),
        "drowned" to setOf(DEVOUR_LIVING, HUNT_PLAYER, SEEK_WATER),
        "skeleton" to setOf(RANGED_VOLLEY, HUNT_PLAYER, SEEK_SHADE),
        "stray" to setOf(RANGED_VOLLEY, HUNT_PLAYER),
        "creeper" to setOf(DETONATE, HUNT_PLAYER),
        "spider" to setOf(CLIMB, HUNT_PLAYER),
        "enderman" to setOf(SHUN_GAZE, AVOID_WATER, RETALIATE),
        "blaze" to setOf(RANGED_VOLLEY, AVOID_WATER),
        "iron_golem" to setOf(PROTECT_VILLAGERS, RETALIATE),
        "snow_golem" to setOf(RANGED_VOLLEY, AVOID_WATER),
        "wolf" to setOf(HUNT_UNDEAD, HERD, RETALIATE),
        "goat" to setOf(RAM, HERD),
        "cow" to setOf(GRAZE, HERD, PANIC_WHEN_HURT),
        "sheep" to setOf(GRAZE, HERD, PANIC_WHEN_HURT),
        "pig" to setOf(HERD, PANIC_WHEN_HURT),
        "chicken" to setOf(HERD, PANIC_WHEN_HURT),
        "rabbit" to setOf(FEAR_PLAYER, PANIC_WHEN_HURT),
        "villager" to setOf(FEAR_UNDEAD, SEEK_SHELTER),
        "piglin" to setOf(HOARD_GOLD, RETALIATE),
        "axolotl" to setOf(SEEK_WATER, HUNT_UNDEAD),
        "bat" to setOf(SEEK_SHADE),
    )

    /** A vanilla donor's drives by species; modded donors and the Lumenfox carry none. */
    fun forDonor(donor: ResourceLocation): Set<Desire> =
        if (donor.m_135827_() == "minecraft") BY_PATH[donor.m_135815_()].orEmpty() else emptySet()
}
