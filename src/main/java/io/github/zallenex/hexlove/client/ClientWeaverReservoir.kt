package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.networking.msg.MsgWeaverReservoirS2C
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.core.BlockPos

/**
 * Client-side cache of per-block woven-thread reservoir contents, populated from
 * [MsgWeaverReservoirS2C] packets.
 *
 * Keyed by [BlockPos]; entries stay until [clear] evicts them.
 */
object ClientWeaverReservoir {

    private val perPos = HashMap<BlockPos, List<WovenThread>>()

    /** Apply a packet update, replacing any stored list for that position. */
    fun accept(msg: MsgWeaverReservoirS2C) {
        // The whole list is replaced, not merged. An empty list still keeps an entry.
        perPos[msg.pos] = msg.threads
    }

    /** Read-only access for the renderer. Returns an empty list when nothing's known. */
    fun get(pos: BlockPos): List<WovenThread> = perPos[pos] ?: emptyList()

    /** Manual eviction of one position. */
    fun clear(pos: BlockPos) {
        // This is the only removal path.
        perPos.remove(pos)
    }
}
