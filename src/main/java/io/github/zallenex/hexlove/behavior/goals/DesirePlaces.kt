package io.github.zallenex.hexlove.behavior.goals

/** Ticks between scans of the surroundings for a wanted place. */
private const val PLACE_SCAN_INTERVAL = 20L
