/*
 * Picks which trails to draw from a bitmask in which bit n marks the TrailStyle with ordinal n;
 * the bit for NONE is ignored, and when more than three bits are set the lowest ordinals are
 * dropped.
 */
package io.github.zallenex.hexlove.spell

/** Which of a spell's trails are drawn. */
object SpellLook {
    const val MAX_TRAILS = 3

    /** The styles whose bits are set in [mask], highest ordinal first, at most [MAX_TRAILS]. */
    fun topTrails(mask: Int): Collection<TrailStyle> =
        TrailStyle.entries.reversed().filter { it != TrailStyle.NONE && mask and (1 shl it.ordinal) != 0 }.take(MAX_TRAILS)
}
