package io.github.zallenex.hexlove.networking

import io.github.zallenex.hexlove.networking.msg.MsgSpellMarksS2C
import io.github.zallenex.hexlove.spell.cast.SpellPlague
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level

/**
 * Pushes [SpellPlague]'s roster to every player in the level. Sends every
 * [PUSH_INTERVAL_TICKS] ticks while the list is non-empty, plus once more when
 * it has just become empty so clients clear their mirror.
 */
object SpellMarksSync {

    private const val PUSH_INTERVAL_TICKS: Long = 5L

    /** Last broadcast non-emptiness per level, so we send one empty packet on
     *  the transition back to nothing-plagued and then stop. */
    private val lastNonEmpty: MutableMap<ResourceKey<Level>, Boolean> = HashMap()

    fun tick(level: ServerLevel) {
        if (level.gameTime % PUSH_INTERVAL_TICKS != 0L) return
        val plague = SpellPlague.plaguedFor(level)
        val nowEmpty = plague.isEmpty()
        // A level with no recorded state counts as previously empty.
        val wasNonEmpty = lastNonEmpty[level.dimension()] == true
        // Stays silent while empty; only the first empty push after a non-empty one is sent.
        if (nowEmpty && !wasNonEmpty) return
        val packet = MsgSpellMarksS2C(plague)
        for (player in level.players()) packet.sendToPlayer(player)
        lastNonEmpty[level.dimension()] = !nowEmpty
    }

    /**
     * Forgets every level's state, so no empty roster is sent until a level becomes non-empty
     * again.
     */
    fun clear() {
        lastNonEmpty.clear()
    }
}
