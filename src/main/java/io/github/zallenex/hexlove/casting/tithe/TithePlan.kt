/*
 * Holds the planned tithe portions and their summed amount.
 */
package io.github.zallenex.hexlove.casting.tithe

data class TithePlan(val portions: List<TithePortion>) {
    val total: Double = portions.sumOf { it.amount.toDouble() }
}
