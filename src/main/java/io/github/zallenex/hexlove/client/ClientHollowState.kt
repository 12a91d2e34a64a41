package io.github.zallenex.hexlove.client

import java.util.concurrent.ConcurrentHashMap

import net.minecraft.client.Minecraft

/**
 * Client-side mirror of which entities are currently hollow, keyed by
 * entity id.
 */
object ClientHollowState {
    /**
     * A concurrent key set, so add, remove and the removeIf sweep can run on different threads
     * without a ConcurrentModificationException.
     */
    private val hollow: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    fun set(entityId: Int, isHollow: Boolean) {
        if (isHollow) hollow.add(entityId) else hollow.remove(entityId)
    }

    @JvmStatic
    fun isHollow(entityId: Int): Boolean = entityId in hollow

    /** Wipes everything. */
    fun clearAll() = hollow.clear()

    /**
     * Drops any tracked entity id the client level no longer has loaded.
     * Does nothing while there is no client level.
     */
    fun sweepStale() {
        val level = Minecraft.getInstance().level ?: return
        // An id survives only while the level still resolves it to an entity.
        hollow.removeIf { level.getEntity(it) == null }
    }
}
