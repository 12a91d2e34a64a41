/*
 * Records the amount that one entity, identified by UUID, pays toward a tithe.
 */
package io.github.zallenex.hexlove.casting.tithe

import java.util.UUID

data class TithePortion(val entity: UUID, val amount: Double)
