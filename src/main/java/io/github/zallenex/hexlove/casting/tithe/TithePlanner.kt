/*
 * Splits a requested tithe across sources whose capacity is health minus existing debt, in rounds
 * of equal shares. A share larger than a source's capacity is capped at that capacity, and the
 * shortfall is split among the remaining sources in the next round. The plan lists nonzero
 * payments sorted by UUID.
 */
package io.github.zallenex.hexlove.casting.tithe

import java.util.UUID
import kotlin.math.max
import kotlin.math.min

object TithePlanner {
    private const val EPS = 1e-6

    fun distribute(requested: Double, sources: Iterable<TitheSource>): TithePlan {
        // NaN, infinite or negative requests become zero, which returns an empty plan.
        val finiteRequested = if (requested.isFinite()) max(0.0, requested) else 0.0
        var remaining = finiteRequested
        if (remaining <= 0.0) {
            return TithePlan(emptyList())
        }

        // If an entity appears twice, the later source's capacity replaces the earlier one, and
        // capacities at or below EPS are dropped.
        val available = sources
            .associate { it.entity to max(0.0, it.health - it.existingDebt) }
            .filterValues { it > EPS }
            .toMutableMap()

        if (available.isEmpty()) {
            return TithePlan(emptyList())
        }

        val paid = available.keys.associateWith { 0.0 }.toMutableMap()
        // Split what is still owed evenly among sources with capacity left, round after round,
        // until the request is covered or every source is exhausted.
        while (remaining > EPS && available.isNotEmpty()) {
            // For example, a request of 10 from capacities 2 and 20 pays 2 and 5 in the first
            // round, leaving 3, which the second source pays in the next round.
            val share = remaining / available.size
            var paidThisRound = 0.0
            val exhausted = mutableListOf<UUID>()

            for ((entity, capacity) in available) {
                val portion = min(share, capacity)
                paid[entity] = (paid[entity] ?: 0.0) + portion
                available[entity] = capacity - portion
                paidThisRound += portion
                if (capacity - portion <= EPS) {
                    exhausted += entity
                }
            }

            remaining -= paidThisRound
            exhausted.forEach { available.remove(it) }

            if (paidThisRound <= EPS) {
                break
            }
        }

        return TithePlan(
            paid.filterValues { it > EPS }
                .entries
                .sortedBy { it.key }
                .map { TithePortion(it.key, it.value) }
        )
    }
}
