/*
 * The fixed set of drive names a soul thread can carry. They are stored by name, and BondData.load
 * drops any stored name that no longer matches a constant.
 */
package io.github.zallenex.hexlove.bond

/** A behaviour drive a soul thread carries; stored on thread items by name. */
enum class Desire {
    DEVOUR_LIVING, HUNT_PLAYER, HUNT_UNDEAD, RANGED_VOLLEY, PROTECT_VILLAGERS, DETONATE, RAM,
    PANIC_WHEN_HURT, FEAR_PLAYER, FEAR_UNDEAD, SHUN_GAZE, AVOID_WATER, HERD, SEEK_WATER, SEEK_SHADE,
    SEEK_SHELTER, CLIMB, GRAZE, HOARD_GOLD, RETALIATE,
}
