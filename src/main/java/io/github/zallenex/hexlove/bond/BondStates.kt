/*
 * Immutable state records kept in BondData, with expiry given as an absolute game tick, plus a
 * helper that turns a duration in seconds into such a tick.
 */
package io.github.zallenex.hexlove.bond

import net.minecraft.resources.ResourceLocation
import java.util.UUID

/** Love for [target] until [expiresAt]; a [permanent] love never expires. */
data class LoveBond(val target: UUID, val expiresAt: Long, val permanent: Boolean = false)

/** Jealousy guarding [target] until [expiresAt]. */
data class JealousyState(val target: UUID, val expiresAt: Long)

/** A broken heart that refuses new bonds until [expiresAt]. */
data class HeartbreakState(val expiresAt: Long)

/** Drawn to the phantom [ideal] until [expiresAt]. */
data class PhantomIdealState(val ideal: UUID, val expiresAt: Long)

/** A mob whose thread was extracted, hollow since game time [since]. */
data class HollowState(val since: Long)

/** A mob carrying [donor]'s thread with its [desires]; an [unstable] graft has delirium fits. */
data class GraftState(
    val donor: ResourceLocation,
    val desires: Set<Desire>,
    val integrity: Int,
    val unstable: Boolean = false,
    val ownerId: UUID? = null,
)

/** The Zallenex crisis, which a player can charm. */
data class CrisisState(
    val startedAt: Long,
    val nextSpeechAt: Long,
    val charmed: Boolean = false,
    val charmedBy: UUID? = null,
)

/** Why bonds were cleared. */
enum class ClearReason { REPLACED }

/**
 * The duration is clamped to at least 1 tick and at most maxTicks, and a maxTicks below 1 counts
 * as 1. With now 1000 and maxTicks 200, 2.5 s gives 1050 and 30 s gives 1200.
 */
object Durations {
    /** Expiry tick [seconds] from [now], at least one tick and at most [maxTicks]. */
    fun expiryFromSeconds(seconds: Double, now: Long, maxTicks: Int): Long =
        now + (seconds * 20.0).toLong().coerceIn(1L, maxTicks.toLong().coerceAtLeast(1L))
}
