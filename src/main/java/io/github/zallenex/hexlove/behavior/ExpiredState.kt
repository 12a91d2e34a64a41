package io.github.zallenex.hexlove.behavior

/** Timed bond states that can expire. */
enum class ExpiredState { LOVE, JEALOUSY, HEARTBREAK, SIREN, PHEROMONE, PHANTOM_IDEAL }
