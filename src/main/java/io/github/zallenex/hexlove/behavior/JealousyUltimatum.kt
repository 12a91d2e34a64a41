/*
 * Maps the ultimatum's inputs to one effect, and a recent strike is checked before any stranger
 * timing.
 */
package io.github.zallenex.hexlove.behavior

/** Decides which effect Jealousy's ultimatum applies. */
object JealousyUltimatum {

    fun effectFor(
        strangerNearby: Boolean,
        ticksSinceStranger: Int,
        ultimatumTicks: Int,
        struckRecently: Boolean,
    ): UltimatumEffect =
        when {
            // This is checked first, so a recent strike yields STRENGTH even when no stranger is
            // nearby.
            struckRecently -> UltimatumEffect.STRENGTH
            !strangerNearby -> UltimatumEffect.NONE
            ticksSinceStranger >= ultimatumTicks -> UltimatumEffect.WEAKNESS_AND_SLOWNESS
            else -> UltimatumEffect.NONE
        }
}
