package io.github.zallenex.hexlove.spell.cast

import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import java.util.UUID
import java.util.WeakHashMap

/**
 * Per-player memory of the last mob recorded as having attacked them.
 *
 * An entry stays valid for a fixed number of game ticks; after that, or once
 * the attacker is dead or gone, no attacker is returned.
 *
 * Backed by a WeakHashMap on player identity so dropping the player out of the server
 * does not leak. Window is in game ticks, world-bound.
 */
object SpellAttackerMemory {

    /** 20 ticks/second, so this is a 20-second memory of who hit you. */
    private const val WINDOW_TICKS = 400L

    /**
     * Drop the entire memory table. A fresh server just starts with no grudges.
     */
    fun clear() = memory.clear()

    /**
     * Record that [attacker] just attacked [caster]. The attacker stays the
     * freshest top-of-mind target for [WINDOW_TICKS].
     */
    fun record(caster: ServerPlayer, attacker: LivingEntity) {
        val now = caster.m_9236_().m_46467_()
        // This stores the expiry tick, not the hit tick. A hit at tick 1000 expires at 1400.
        val window = now + WINDOW_TICKS
        // Only one attacker is kept per caster, and a newer hit replaces the older one.
        memory[caster] = Attacker(attacker.m_20148_(), window)
    }

    /**
     * Most recent attacker for [caster], if any, still in-window and alive.
     * Returns null otherwise.
     */
    fun lastAttackerOf(caster: ServerPlayer): LivingEntity? {
        val entry = memory[caster] ?: return null
        val now = caster.m_9236_().m_46467_()
        // An expired entry is removed here on read, not when it expires.
        if (entry.expiresAt <= now) {
            memory.remove(caster)
            return null
        }
        // The attacker is looked up only in the caster's current level.
        val level = caster.m_9236_() as? ServerLevel ?: return null
        // A dead or missing attacker returns null but keeps its entry until it expires.
        return (level.m_8791_(entry.id) as? LivingEntity)
            ?.takeIf { it.m_6084_() }
    }

    /**
     * The attacker is kept as a UUID, so this entry never keeps the mob object reachable.
     */
    private data class Attacker(val id: UUID, val expiresAt: Long)

    private val memory: WeakHashMap<ServerPlayer, Attacker> = WeakHashMap()
}
