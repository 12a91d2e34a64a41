package io.github.zallenex.hexlove.behavior

import io.github.zallenex.hexlove.bond.BondData

/**
 * Expiry detection for [BondData].
 *
 * A state is expired when it is non-null and its `expiresAt` is reached. A love that is
 * permanent or whose `expiresAt` is `Long.MAX_VALUE` never expires.
 */
object BondExpiry {

    /**
     * Empty when every state is null or none has reached its deadline.
     */
    fun expired(data: BondData, now: Long): Set<ExpiredState> = buildSet {
        // Expiry is inclusive: with expiresAt 100, the state is expired at now 100.
        data.love?.let { if (!it.permanent && it.expiresAt != Long.MAX_VALUE && now >= it.expiresAt) add(ExpiredState.LOVE) }
        data.jealousy?.let { if (now >= it.expiresAt) add(ExpiredState.JEALOUSY) }
        data.heartbreak?.let { if (now >= it.expiresAt) add(ExpiredState.HEARTBREAK) }
        data.siren?.let { if (now >= it.expiresAt) add(ExpiredState.SIREN) }
        data.pheromone?.let { if (now >= it.expiresAt) add(ExpiredState.PHEROMONE) }
        data.phantomIdeal?.let { if (now >= it.expiresAt) add(ExpiredState.PHANTOM_IDEAL) }
    }
}
