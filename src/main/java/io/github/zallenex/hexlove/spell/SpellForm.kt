/*
 * Lists the five delivery forms, each with a damage multiplier, and through baseStats the
 * SpellStats each form starts from. baseStats builds a new object on every call, so one caller's
 * edits never reach another.
 */
package io.github.zallenex.hexlove.spell

/**
 * How a spell is delivered; the core thread's donor picks it. [potencyMultiplier] turns potency into
 * damage for the form, and [baseStats] are the stats every thread's ops start from.
 */
enum class SpellForm(val potencyMultiplier: Double) {
    BOLT(1.0),
    TOUCH(1.5),
    BEAM(0.5),
    AURA(0.5),
    RAIN(0.75);

    /** Lower-case name, used in item-property and translation keys. */
    val id: String = name.lowercase()

    /** A fresh copy each call, so callers may change it. */
    fun baseStats(): SpellStats = when (this) {
        BOLT -> SpellStats(cost = 2, potency = 2.0, speed = 1.0, range = 24.0, width = 0.3, knockback = 0.4)
        TOUCH -> SpellStats(cost = 1, potency = 2.0, speed = 1.0, range = 4.0, width = 0.5, knockback = 0.6)
        // Only the lingering forms set duration and tickRate; in SpellStats' units BEAM lasts 2 s
        // at 4 hits per second, about 8 hits.
        BEAM -> SpellStats(cost = 3, potency = 1.0, speed = 1.0, range = 16.0, width = 0.25, duration = 2.0, tickRate = 4.0)
        AURA -> SpellStats(cost = 3, potency = 1.0, speed = 1.0, range = 4.0, width = 1.0, duration = 5.0, tickRate = 2.0)
        RAIN -> SpellStats(cost = 4, potency = 1.5, speed = 1.0, range = 24.0, width = 4.0, duration = 4.0, tickRate = 2.0, count = 4)
    }
}
