package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.networking.MerchantDiscountSync
import java.util.UUID
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

/**
 * Pure-state module backing Merchant's Ledger's discount accumulation +
 * Caravan's Clemency cashback.
 *
 * State model:
 *   - Per-player: a discount stack count sharing one `expiresAt` tick.
 *   - Per-player: most-recent-cast snapshot for Clemency cashback detection.
 *
 * Server-ticked via [tick].
 */
object MerchantDiscount {
    /** Discount duration in ticks — 3 seconds. */
    private const val WINDOW_TICKS = 60
    /** Nimbus tier 1 max stacks. */
    const val NIMBUS_ONE_CAP = 6
    /** Nimbus tier 2 max stacks. */
    const val NIMBUS_TWO_CAP = 12
    /** Hard cap on stacks. */
    const val HARD_CAP = 40

    /**
     * Append a fresh stack to [player]'s accumulator and refresh its expiry,
     * or start a new accumulator at one stack if the old one has expired.
     */
    fun addStack(player: ServerPlayer) {
        val now = player.m_9236_().m_46467_()
        val uuid = player.m_20148_()
        val existing = state[uuid]
        // The check is strict, so at now == expiresAt the accumulator counts as expired, matching
        // the <= checks in stacks and deduct.
        if (existing != null && existing.expiresAt > now) {
            // Stacks stop growing at 40, but every call still extends the shared expiry for all of
            // them.
            existing.stacks = (existing.stacks + 1).coerceAtMost(HARD_CAP)
            existing.expiresAt = now + WINDOW_TICKS
        } else {
            // An expired count is discarded, not resumed: the new accumulator always starts at 1.
            state[uuid] = State(stacks = 1, expiresAt = now + WINDOW_TICKS)
        }
    }

    /** Current valid stack count (live state, post-expiry filter). */
    fun stacks(player: ServerPlayer): Int {
        val s = state[player.m_20148_()] ?: return 0
        if (s.expiresAt <= player.m_9236_().m_46467_()) {
            // Zeroing here means a later tick sees stacks = 0 and sends no sync or sound for this
            // entry.
            s.stacks = 0
            return 0
        }
        return s.stacks
    }

    /**
     * Consume [amount] stacks from the live state. Returns how many stacks
     * were actually removed.
     */
    fun deduct(player: ServerPlayer, amount: Int): Int {
        val s = state[player.m_20148_()] ?: return 0
        val now = player.m_9236_().m_46467_()
        if (s.expiresAt <= now) {
            s.stacks = 0
            return 0
        }
        val before = s.stacks
        // Removal is clamped at zero. For example, 3 stacks minus 5 leaves 0 and returns 3.
        s.stacks = (s.stacks - amount).coerceAtLeast(0)
        return before - s.stacks
    }

    /**
     * Record the actual cost paid on [player]'s most recent Merchant cast
     * for Clemency cashback tracking.
     */
    fun rememberLastCast(player: ServerPlayer, actualCostPermille: Int) {
        val now = player.m_9236_().m_46467_()
        val uuid = player.m_20148_()
        // Stack count at the time of the cast.
        val stacksSnapshot = stacks(player)
        lastCasts[uuid] = LastCast(
            stacksAtCast = stacksSnapshot,
            actualCostPermille = actualCostPermille,
            expiresAt = now + CASHBACK_WINDOW_TICKS,
        )
    }

    /**
     * Checks [killer]'s most-recent Merchant cast against Clemency's
     * cashback rules. Returns extra shards to refund (0 if no cashback
     * or already consumed).
     */
    fun tryCashback(killer: ServerPlayer): Int {
        val last = lastCasts[killer.m_20148_()] ?: return 0
        val now = killer.m_9236_().m_46467_()
        if (last.consumed || last.expiresAt <= now) return 0
        // Cost above base — no clemency.
        if (last.actualCostPermille > CASHBACK_MAX_COST_PERMILLE) return 0
        if (last.stacksAtCast < NIMBUS_ONE_CAP) return 0
        // Marking it consumed makes cashback fire at most once per recorded cast. A new
        // rememberLastCast replaces the entry.
        last.consumed = true
        val roll = killer.m_217043_().m_188500_()
        // A roll below 0.24 refunds 2 shards, and anything else refunds 1.
        return if (roll < CASHBACK_SECOND_CHANCE) 2 else 1
    }

    /**
     * Server-tick cleanup: any player in [level] whose stacks have expired
     * but not yet been zeroed gets zeroed + sync packet sent (HUD updates).
     */
    fun tick(level: ServerLevel) {
        if (state.isEmpty()) return
        val now = level.m_46467_()
        val server: MinecraftServer = level.m_7654_()
        // Entries are never removed here, so the map keeps every UUID seen until clear().
        val it = state.entries.iterator()
        while (it.hasNext()) {
            val (uuid, s) = it.next()
            val player = server.m_6846_().m_11259_(uuid) ?: continue
            // Each level's tick handles only the players currently in that level. Players not
            // found by UUID are skipped and their entries are kept.
            if (player.m_9236_() !== level) continue
            // Zeroing here makes the sync and sound fire once per expiry, since later ticks see
            // stacks = 0 and skip the entry.
            if (s.expiresAt <= now && s.stacks > 0) {
                s.stacks = 0
                MerchantDiscountSync.sync(player, 0)
                player.m_9236_().m_6263_(
                    null,
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144244_,
                    SoundSource.PLAYERS,
                    0.55f, 1.6f,
                )
            }
            // Expired entries stay in the map with stacks = 0.
        }
    }

    /** Cost reduction per stack in permille — 500 = 50% off. */
    const val DISCOUNT_PER_STACK_PERMILLE = 500
    /** Clemency cashback window — same as stack window. */
    private const val CASHBACK_WINDOW_TICKS = WINDOW_TICKS
    /** Cashback procs only on casts at or below base cost. */
    private const val CASHBACK_MAX_COST_PERMILLE = 1000
    /** Second-chance roll probability. */
    private const val CASHBACK_SECOND_CHANCE = 0.24

    // -------------------- Per-player state ----------------------------

    private class State(
        var stacks: Int,
        var expiresAt: Long,
    )

    private val state: MutableMap<UUID, State> = HashMap()

    private class LastCast(
        val stacksAtCast: Int,
        val actualCostPermille: Int,
        val expiresAt: Long,
        var consumed: Boolean = false,
    )

    private val lastCasts: MutableMap<UUID, LastCast> = HashMap()

    /** Wipe all state. */
    fun clear() {
        state.clear()
        lastCasts.clear()
    }
}
