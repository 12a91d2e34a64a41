package io.github.zallenex.hexlove.behavior

import java.util.ArrayList
import java.util.Collections
import java.util.WeakHashMap
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity

/**
 * Process-wide set of behaviour-tracked entities.
 *
 * The set holds entities only **weakly**, so it never keeps an entity alive, and its per-level
 * view is **memoised per tick** for cheap reads.
 */
internal object BehaviorTracker {

    private val active: MutableSet<Entity> = Collections.newSetFromMap(WeakHashMap())

    /** Snapshot memo: rebuilt only when the level/tick changes or membership mutates. */
    private var memoLevel: ServerLevel? = null
    private var memoTick: Long = Long.MIN_VALUE
    /**
     * Holds strong references, so an entity collected from the weak set can still appear here
     * until the next rebuild.
     */
    private var memo: List<Entity> = emptyList()

    fun track(entity: Entity) {
        active += entity
        invalidate()
    }

    fun untrack(entity: Entity) {
        active -= entity
        invalidate()
    }

    fun isTracked(entity: Entity): Boolean = entity in active

    /** Whether no entity is behaviour-tracked at all. */
    fun isEmpty(): Boolean = active.isEmpty()

    /**
     * The tracked entities currently in [level], memoised per game tick. An empty tracker yields
     * the immutable empty list; an entity in another level is filtered out but stays tracked.
     */
    fun snapshot(level: ServerLevel): List<Entity> {
        // Cached by level identity and game time, so alternating between two levels in one tick
        // rebuilds on every call.
        if (memoLevel === level && memoTick == level.m_46467_()) return memo
        // Copied into a new list so callers never iterate the weak set while it changes.
        val snapshot = if (active.isEmpty()) emptyList()
            else active.filterTo(ArrayList()) { it.m_9236_() === level }
        memoLevel = level
        memoTick = level.m_46467_()
        memo = snapshot
        return snapshot
    }

    /** Clears the whole set. */
    fun clear() {
        active.clear()
        invalidate()
    }

    private fun invalidate() {
        // Clearing the level forces the next snapshot to rebuild, even within the same tick.
        memoLevel = null
        memo = emptyList()
    }
}
