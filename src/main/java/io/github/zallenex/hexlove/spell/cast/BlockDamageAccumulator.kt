package io.github.zallenex.hexlove.spell.cast

import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import kotlin.math.ceil

/**
 * Tracks partial spell damage on blocks.
 *
 * [hit] converts one spell bolt into a fraction of the block's break
 * progress, scaled by its hardness, and breaks the block once the progress
 * reaches 1. Progress is shown with a crack overlay.
 *
 * Each block is tracked by packed BlockPos plus a per-block fake break id;
 * entries untouched for [STALE_TICKS] are dropped by [tick].
 */
object BlockDamageAccumulator {

    private class State(
        val breakerId: Int,
        var progress: Float,
        var lastTouchTick: Long,
        val hardness: Float
    )

    /** posLong -> state, keyed per level. */
    private val byLevel = mutableMapOf<ResourceKey<Level>, MutableMap<Long, State>>()

    /** Fake breaker ids start far below real entity ids. */
    private var nextBreakerId = -1_000_000

    private const val K_HARDNESS = 1.5f
    private const val STALE_TICKS = 100L

    fun hit(level: ServerLevel, pos: BlockPos): Boolean {
        val state = level.m_8055_(pos)
        if (state.m_60795_()) return false
        val hardness = state.m_60800_(level, pos)
        if (hardness < 0f) return false
        val posKey = pos.m_121878_()
        val map = byLevel.getOrPut(level.m_46472_()) { mutableMapOf() }
        val s = map[posKey]
        // Example: hardness 2 gives ceil(2 × 1.5) = 3 hits of 1/3 each. Hardness 0 still takes one
        // hit because of coerceAtLeast(1).
        val totalHits = ceil(hardness * K_HARDNESS.toDouble()).toInt().coerceAtLeast(1)
        val progressPerHit = 1f / totalHits
        val breakerId = s?.breakerId ?: allocateBreakerId()
        // The step is recomputed from the block's current hardness on every hit. The stored
        // hardness is not used here.
        val newProgress = (s?.progress ?: 0f) + progressPerHit
        if (newProgress >= 1f) {
            level.m_6801_(breakerId, pos, -1)
            level.m_46961_(pos, true)
            map.remove(posKey)
            SpellSounds.playSnifferBreak(level, Vec3.m_82512_(pos))
            return true
        }
        // Example: progress 0.34 gives stage 3. coerceIn keeps the overlay stage within 0..9 while
        // the block survives.
        val stage = (newProgress * 10).toInt().coerceIn(0, 9)
        level.m_6801_(breakerId, pos, stage)
        // Each hit refreshes lastTouchTick, so tick() keeps a block that is still being hit.
        map[posKey] = State(breakerId, newProgress, level.m_46467_(), hardness)
        return false
    }

    fun tick(level: ServerLevel) {
        val map = byLevel[level.m_46472_()] ?: return
        val now = level.m_46467_()
        val it = map.entries.iterator()
        while (it.hasNext()) {
            val (posKey, s) = it.next()
            // The comparison is strict, so an entry survives 100 ticks after its last hit and is
            // dropped on the 101st.
            if (now - s.lastTouchTick > STALE_TICKS) {
                level.m_6801_(s.breakerId, BlockPos.m_122022_(posKey), -1)
                it.remove()
            }
        }
    }

    fun clear() { byLevel.clear() }

    private fun allocateBreakerId(): Int {
        // Ids count down from -1_000_001, so each tracked block gets its own id.
        nextBreakerId--
        if (nextBreakerId > -1_000_000) nextBreakerId = -1_000_000
        return nextBreakerId
    }
}
