/*
 * Computes each action's media price as a base in DUST units plus, for timed spells, a per-second
 * part that is rounded up.
 */
package io.github.zallenex.hexlove.casting

import kotlin.math.ceil

/**
 * Media prices of Hexlove's actions, in media units ([DUST] is one amethyst dust's worth).
 */
object MediaCosts {
    const val DUST = 10_000L

    /** A tenth of a dust: the spell only reads the target. */
    fun matchmakersPurification(): Long = DUST / 10

    /** Half a dust, plus one dust for every 20 seconds of song. */
    fun sirensSong(seconds: Double): Long = DUST / 2 + perSecond(seconds, 20.0)

    /** One dust, plus one dust for every 10 seconds the ideal lasts. */
    fun phantomIdeal(seconds: Double): Long = DUST + perSecond(seconds, 10.0)

    /**
     * Negative durations count as zero and the result is rounded up, so sirensSong(30.0) is 5000 +
     * 15000 = 20000 units.
     */
    private fun perSecond(seconds: Double, secondsPerDust: Double): Long =
        ceil(seconds.coerceAtLeast(0.0) * DUST / secondsPerDust).toLong()
}
