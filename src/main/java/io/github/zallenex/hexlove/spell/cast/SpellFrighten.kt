package io.github.zallenex.hexlove.spell.cast

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import java.util.UUID
import java.util.WeakHashMap

/**
 * Makes a hit mob flee its assailant. A fright clears the mob's attack
 * target at once and, while it lasts, keeps steering the mob away from
 * the player who caused it.
 */
object SpellFrighten {

    private class Fright(val fromId: UUID, val expiresAt: Long)

    /**
     * Weak keys let the map drop a mob once nothing else holds it, so an unloaded mob needs no
     * explicit removal.
     */
    private val frightened = WeakHashMap<Mob, Fright>()

    private const val FLEE_SPEED = 1.5
    private const val FLEE_DISTANCE = 12.0

    fun apply(target: LivingEntity, from: LivingEntity, ticks: Int) {
        val mob = target as? Mob ?: return
        val until = mob.level().gameTime + ticks
        val existing = frightened[mob]
        // A new fright never shortens one in progress. Expiry 500 plus a cast at 400 for 60 ticks
        // keeps 500, but the latest caster becomes the one fled from.
        frightened[mob] = Fright(from.uuid, maxOf(existing?.expiresAt ?: 0L, until))
        mob.target = null
    }

    fun isFrightened(mob: LivingEntity): Boolean {
        val m = mob as? Mob ?: return false
        val f = frightened[m] ?: return false
        // Expired entries can linger until the next tick sweep, so expiry is checked here as well.
        return f.expiresAt > m.level().gameTime
    }

    fun tick(level: ServerLevel) {
        if (frightened.isEmpty()) return
        val now = level.gameTime
        val iter = frightened.entries.iterator()
        while (iter.hasNext()) {
            val (mob, f) = iter.next()
            if (!mob.isAlive || f.expiresAt <= now) {
                iter.remove()
                continue
            }
            // Mobs in another level are steered by that level's call, though expiry removal above
            // already used this level's clock.
            if (mob.level() != level) continue
            // Keep clearing the target and pushing the mob away from its
            // assailant each tick while the fright lasts.
            mob.target = null
            // A non-player source, or a player not in this level, leaves the mob only with its
            // target cleared.
            val source = level.getPlayerByUUID(f.fromId) ?: continue
            val away = mob.position().subtract(source.position())
            val len = away.length()
            // A mob on top of its source has no away direction to scale.
            if (len < 1e-4) continue
            val dest = mob.position().add(away.scale(FLEE_DISTANCE / len))
            mob.moveControl.setWantedPosition(dest.x, dest.y, dest.z, FLEE_SPEED)
        }
    }

    fun clear() = frightened.clear()
}
