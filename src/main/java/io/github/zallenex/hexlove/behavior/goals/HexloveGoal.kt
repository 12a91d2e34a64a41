package io.github.zallenex.hexlove.behavior.goals

/**
 * Marker for goals Hexlove registers into a mob's AI.
 */
interface HexloveGoal
