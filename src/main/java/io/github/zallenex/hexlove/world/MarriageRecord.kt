package io.github.zallenex.hexlove.world

import java.util.UUID

/**
 * Immutable snapshot of a marriage between two UUIDs.
 */
data class MarriageRecord(
    val a: UUID,
    val b: UUID,
    val active: Boolean,
    val createdAt: Long,
    val colour: Int,
    val accentColour: Int,
) {
    /**
     * Any UUID other than a yields a, even one not in this record.
     */
    fun other(who: UUID): UUID = if (who == a) b else a
    fun contains(who: UUID): Boolean = who == a || who == b
}
