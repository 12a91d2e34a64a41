package io.github.zallenex.hexlove.spell.cast

/**
 * Flight time of the harpoon bolt, in ticks.
 */
const val HARPOON_BOLT_TICKS = 40
