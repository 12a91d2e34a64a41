package io.github.zallenex.hexlove.casting.tithe

import java.util.UUID

/**
 * One entity's capacity to pay a tithe: its health, less the debt it already owes.
 */
data class TitheSource(val entity: UUID, val health: Double, val existingDebt: Double)
