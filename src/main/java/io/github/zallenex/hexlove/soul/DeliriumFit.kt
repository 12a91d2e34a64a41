package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.bond.Desire

/**
 * One rolled delirium fit: an optional special form, the desires and diet
 * it imposes on the mob, and how many ticks it lasts.
 */
data class DeliriumFit(
    /** The special form of this fit, if any; the ticker checks it for a seizure. */
    val special: SpecialFit?,
    val desires: Set<Desire>,
    val diet: DeliriumDiet,
    val durationTicks: Int,
)
