/*
 * Immutable per-world soul state whose updaters return copies, clamping the charge and setting
 * attunement only once.
 */
package io.github.zallenex.hexlove.world

data class SoulWorldMemory(
    val everAttuned: Boolean,
    val charge: Double,
) {
    /**
     * Clamps to 0..64, so 70.0 is stored as 64.0 and -1.0 as 0.0.
     */
    fun withCharge(c: Double): SoulWorldMemory =
        copy(charge = c.coerceIn(0.0, 64.0))

    /**
     * Returns the same instance when already attuned, avoiding a needless copy.
     */
    fun withEverAttuned(): SoulWorldMemory =
        if (everAttuned) this else copy(everAttuned = true)
}
