package io.github.zallenex.hexlove.client

import net.minecraft.client.Minecraft

/**
 * Client mirror of the Merchant's Discount stack count per player, plus the
 * crystals that are fading out after a stack drop. Up to 12 crystals are
 * tracked, split over two rings of 6.
 */
object ClientMerchantDiscount {

    /** Ticks a received stack count stays active. */
    private const val WINDOW_TICKS: Long = 60L

    /** How long a popped gem keeps fading before it disappears. */
    const val FADE_TICKS: Long = 22L

    /**
     * A gem mid-fade. `ringId` is 0 for slots 0..5 and 1 for slots 6..11.
     */
    data class FadingCrystal(
        val ringId: Int,
        /** 0..5 inside the ring. */
        val slotIndex: Int,
        val slots: Int,
        val startTick: Long,
    )

    private class Snapshot(var stacks: Int, var receivedTick: Long)

    private val snapshots: MutableMap<Int, Snapshot> = HashMap()
    private val fading: MutableMap<Int, ArrayDeque<FadingCrystal>> = HashMap()

    fun set(playerId: Int, stacks: Int) {
        val level = Minecraft.getInstance().level
        /**
         * With no level loaded, everything is stamped at tick 0.
         */
        val now = level?.gameTime ?: 0L
        val prev = snapshots[playerId]
        val prevCount = prev?.stacks ?: 0
        /**
         * Going from 5 to 2 stacks enqueues global slots 2, 3 and 4, all with the same start tick.
         */
        if (prevCount > stacks) {
            // Every gem lost in the drop starts fading now.
            enqueueFading(playerId, prevCount, stacks, now)
        }
        /**
         * A count of zero or less drops the snapshot, so stacks() and remainingTicks() then read
         * 0.
         */
        if (stacks <= 0) {
            snapshots.remove(playerId)
        } else if (prev == null) {
            snapshots[playerId] = Snapshot(stacks, now)
        } else {
            prev.stacks = stacks
            prev.receivedTick = now
        }
    }

    fun stacks(playerId: Int): Int = snapshots[playerId]?.stacks ?: 0

    fun remainingTicks(playerId: Int, gameTime: Long): Long {
        val s = snapshots[playerId] ?: return 0L
        val elapsed = gameTime - s.receivedTick
        // Received at tick 100: at 130, 30 ticks are left; from 160 on, 0. A gameTime before the
        // stamp is clamped to the full 60.
        return (WINDOW_TICKS - elapsed).coerceIn(0L, WINDOW_TICKS)
    }

    fun remainingFraction(playerId: Int, gameTime: Long): Float =
        remainingTicks(playerId, gameTime) / WINDOW_TICKS.toFloat()

    /** Gems still fading for [playerId], garbage-collected against [gameTime]. */
    fun fadingFor(playerId: Int, gameTime: Long): List<FadingCrystal> {
        val bucket = fading[playerId] ?: return emptyList()
        val cutoff = gameTime - FADE_TICKS
        // Only the head is checked, because gems are appended with the current tick and the oldest
        // sit first. A gem started at 100 is dropped once gameTime reaches 122.
        while (bucket.isNotEmpty() && bucket.first().startTick <= cutoff) bucket.removeFirst()
        if (bucket.isEmpty()) {
            fading.remove(playerId)
            return emptyList()
        }
        return bucket.toList()
    }

    /**
     * Seed the fading queue for every gem removed by a stack drop, from slot
     * [newCount] up to [prevCount]. Global slots 0..5 map to ring 0 and
     * 6..11 to ring 1; slots past 11 are skipped.
     */
    private fun enqueueFading(playerId: Int, prevCount: Int, newCount: Int, now: Long) {
        val bucket = fading.getOrPut(playerId) { ArrayDeque() }
        for (i in newCount until prevCount) {
            // Only two rings of 6 exist, so slots 12 and up have no crystal.
            if (i >= 12) break
            val ringId = if (i < 6) 0 else 1
            val slotIndex = if (ringId == 0) i else i - 6
            bucket.addLast(FadingCrystal(ringId, slotIndex, 6, now))
        }
    }

    fun clear() {
        snapshots.clear()
        fading.clear()
    }
}
