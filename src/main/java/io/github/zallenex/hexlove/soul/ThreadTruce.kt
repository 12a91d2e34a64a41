package io.github.zallenex.hexlove.soul

import java.util.UUID
import java.util.WeakHashMap

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player

/**
 * Short truces between a mob and a player, expiring after [TRUCE_TICKS] game ticks.
 */
internal object ThreadTruce {
    /** How long the hush lasts — about twenty seconds. */
    private const val TRUCE_TICKS = 400
    /**
     * Weak keys let a mob's entry be collected once nothing else holds it. Each mob keeps one
     * truce, so a new record replaces the previous player.
     */
    private val truces = WeakHashMap<Mob, Truce>()

    /**
     * Hush [mob] toward [player] for a short while. The expiry is stamped in the mob's own
     * level game time.
     */
    fun record(mob: Mob, player: Player) {
        truces[mob] = Truce(player.uuid, mob.level().gameTime + TRUCE_TICKS)
    }

    /** True while [candidate] is a player holding an unexpired truce with [mob]; expired truces are dropped. */
    fun holds(mob: Mob, candidate: LivingEntity): Boolean {
        val truce = truces[mob] ?: return false
        // Expiry is checked only on lookup, and it runs before the candidate check, so any query
        // clears a stale truce.
        if (mob.level().gameTime >= truce.expiresAt) { truces.remove(mob); return false }
        return candidate is Player && candidate.uuid == truce.player
    }

    private class Truce(val player: UUID, val expiresAt: Long)
}
