package io.github.zallenex.hexlove.bond

/**
 * Server-side pheromone state that lasts until [expiresAt].
 */
data class PheromoneState(
    val expiresAt: Long,
)
