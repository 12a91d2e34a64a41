package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import java.util.UUID

/**
 * Deferred work keyed on ServerLevel gameTime. Drained by [tick].
 *
 * Reentrancy: callbacks may schedule new entries. `tick` therefore buffers any
 * newly-scheduled entries during iteration and merges them on the next call, so the
 * in-progress ConcurrentModificationException check doesn't fire. The originally-popped
 * entry has already been removed before its callback runs, so the loop body never
 * observes its own re-schedule.
 */
object SpellSchedule {

    private sealed class Entry(
        val fireAtGameTime: Long,
        val levelKey: ResourceKey<Level>,
    )

    private class CastEntry(
        fireAt: Long,
        key: ResourceKey<Level>,
        val casterId: UUID,
        val spell: Spell,
        val charged: Boolean,
        val overrideMuzzle: Vec3?,
        val overrideAim: Vec3?,
    ) : Entry(fireAt, key)

    private class TaskEntry(
        fireAt: Long,
        key: ResourceKey<Level>,
        val task: (ServerLevel) -> Unit,
    ) : Entry(fireAt, key)

    private val queue = ArrayList<Entry>()
    /** Entries added during `tick` iteration; merged into `queue` at the start of the next `tick`. */
    private val pending = ArrayList<Entry>()
    /**
     * While true, addEntry writes to pending so the live queue iterator is never modified.
     */
    private var iterating = false

    /** Schedule a re-cast `delayTicks` game-ticks from now. Uses default muzzle/aim at fire time. */
    fun scheduleCast(
        level: ServerLevel,
        caster: ServerPlayer,
        spell: Spell,
        charged: Boolean,
        delayTicks: Int,
    ) {
        // fireAt is an absolute gameTime; with gameTime 1000 and delayTicks 20 it fires on the
        // first tick that sees 1020 or later. A zero or negative delay fires on the next tick.
        val fireAt = level.gameTime + delayTicks
        val levelKey = level.dimension()
        // Stores the UUID rather than the player, so the player is looked up again when the entry
        // fires.
        val casterId = caster.uuid
        addEntry(CastEntry(fireAt, levelKey, casterId, spell, charged, overrideMuzzle = null, overrideAim = null))
    }

    /**
     * Schedule a re-cast after a delay, preserving the spell, charged flag and
     * muzzle/aim overrides from [ctx]. When both overrides are present the cast is
     * replayed through `SpellCast.launchNow` with them; otherwise it goes through
     * `SpellCast.cast`.
     */
    fun scheduleCastFromCtx(ctx: SpellCtx, delayTicks: Int) {
        val fireAt = ctx.level.gameTime + delayTicks
        val levelKey = ctx.level.dimension()
        val casterId = ctx.caster.uuid
        addEntry(
            CastEntry(
                fireAt = fireAt,
                key = levelKey,
                casterId = casterId,
                spell = ctx.spell,
                charged = ctx.flag("charged"),
                overrideMuzzle = ctx.overrideMuzzle,
                overrideAim = ctx.overrideAim,
            ),
        )
    }

    /**
     * General-purpose deferred callback. Invoked with the current
     * ServerLevel after `delayTicks`. Errors swallowed so one bad task doesn't
     * cascade to the rest of the queue.
     */
    fun scheduleTask(level: ServerLevel, delayTicks: Int, task: (ServerLevel) -> Unit) {
        val fireAt = level.gameTime + delayTicks
        val levelKey = level.dimension()
        addEntry(TaskEntry(fireAt, levelKey, task))
    }

    private fun addEntry(entry: Entry) {
        if (iterating) pending.add(entry) else queue.add(entry)
    }

    /** Iterate queued entries; run any whose `gameTime` has passed. Removed after firing, or when their level is gone. */
    fun tick(server: MinecraftServer) {
        // Merging first means anything scheduled during the previous tick, even with zero delay,
        // fires no earlier than this call.
        if (pending.isNotEmpty()) {
            queue.addAll(pending)
            pending.clear()
        }
        if (queue.isEmpty()) return
        iterating = true
        try {
            val iter = queue.iterator()
            while (iter.hasNext()) {
                val entry = iter.next()
                // An entry whose level no longer resolves is dropped, not kept for later.
                val level = server.getLevel(entry.levelKey)
                if (level == null) {
                    iter.remove()
                    continue
                }
                // The queue is unsorted, so every entry is checked each tick against its own
                // level's gameTime.
                if (level.gameTime < entry.fireAtGameTime) continue
                // Removed before running, so a throwing or rescheduling callback can't fire this
                // entry again.
                iter.remove()
                when (entry) {
                    is CastEntry -> {
                        // A caster who is offline or dead when the entry fires loses the cast with
                        // no retry.
                        val caster = server.playerList.getPlayer(entry.casterId)
                        if (caster != null && caster.isAlive) {
                            val muzzle = entry.overrideMuzzle
                            val aim = entry.overrideAim
                            try {
                                // Both overrides must be present; if only one was captured, the
                                // cast falls back to SpellCast.cast.
                                if (muzzle != null && aim != null) {
                                    // Replay with the captured muzzle and aim.
                                    SpellCast.launchNow(
                                        level, caster, entry.spell, entry.charged,
                                        muzzle, aim,
                                        MerchantDiscount.stacks(caster),
                                        aim, aim, true,
                                    )
                                } else {
                                    SpellCast.cast(level, caster, entry.spell, entry.charged)
                                }
                            } catch (_: Throwable) {}
                        }
                    }
                    is TaskEntry -> try { entry.task.invoke(level) } catch (_: Throwable) {}
                }
            }
        } finally {
            // Reset in finally so later scheduling outside tick goes straight to the queue even if
            // iteration threw.
            iterating = false
        }
    }

    /**
     * Clears pending too, so nothing buffered mid-tick comes back on the next tick.
     */
    fun clear() { queue.clear(); pending.clear() }
}
