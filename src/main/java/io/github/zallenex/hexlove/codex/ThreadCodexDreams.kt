package io.github.zallenex.hexlove.codex

import io.github.zallenex.hexlove.advancement.HexloveAdvancements
import io.github.zallenex.hexlove.soul.SoulThreadColours
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.Style
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import java.util.WeakHashMap

/**
 * The dreams. When a player who has found the codex falls deeply asleep, they may
 * dream one dream thread whose chapter they do not yet have; the chapter is granted
 * and the thread's name is shown to them.
 */
object ThreadCodexDreams {

    /** The chance a qualifying night carries a dream. */
    private const val CHANCE = 0.4

    /** For deep-sleep change detection. Weak keys, so a player who logs off is forgotten. */
    private val deepAsleep = WeakHashMap<ServerPlayer, Boolean>()

    /**
     * One tick: a sleeper stays deeply asleep for every tick of the night, so only
     * the tick where depth *arrives* may dream.
     */
    fun tick(server: MinecraftServer) {
        for (player in server.playerList.players) {
            val deep = player.isSleepingLongEnough()
            // put returns the previous value. A player seen for the first time gives null, which
            // counts as not deep, so someone already asleep when first tracked still gets their
            // chance.
            val before = deepAsleep.put(player, deep) == true
            // Only the change from not deep to deep dreams, so each night rolls once and not once
            // per tick.
            if (deep && !before) dream(player)
        }
    }

    /** Forgets every tracked sleeper. */
    fun clear() = deepAsleep.clear()

    /**
     * This night's dream, or nothing. Only players who have found the codex dream,
     * and only of threads whose chapter they still lack.
     */
    private fun dream(player: ServerPlayer) {
        if (!HexloveAdvancements.has(player, ThreadCodex.AWAKENED)) return
        // A thread with no chapter could never be granted, so it is left out of the draw.
        val locked = ThreadCodex.DREAM_THREADS.filter { donor ->
            ThreadCodex.chapterOf(donor)?.let { !HexloveAdvancements.has(player, it) } == true
        }
        if (locked.isEmpty()) return // every dream is already yours
        // This comes after the empty check, so a player with nothing left draws no random number.
        // With 0.4, about two qualifying nights in five carry a dream.
        if (player.random.nextDouble() >= CHANCE) return
        // The draw is uniform over the threads still locked, and the list shrinks as chapters are
        // granted.
        val donor = locked[player.random.nextInt(locked.size)]
        val chapter = ThreadCodex.chapterOf(donor) ?: return // locked was built from it
        HexloveAdvancements.grant(player, chapter)
        // The key follows entity naming, for example entity.minecraft.axolotl.
        val name = Component.translatable("entity.${donor.namespace}.${donor.path}")
            .withStyle(Style.EMPTY.withColor(SoulThreadColours.filament(donor, 100)))
        player.sendSystemMessage(
            Component.translatable("hexlove.codex.dream", name).withStyle(ChatFormatting.GRAY),
        )
    }
}
