package io.github.zallenex.hexlove.charm

/** How many young one breeding brings and how long they stay young. */
data class BreedPlan(val babies: Int, val maturationTicks: Int)
