package io.github.zallenex.hexlove.spell.cast

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import java.util.WeakHashMap

/**
 * **Stun** — roots a mob. Every server tick while stunned, its target and last attacker are cleared,
 * its navigation is stopped and its move control is pointed at its own position, so the mob stays
 * in place. It resumes normally once the stun lifts.
 */
object SpellStun {

    /** entity → server gameTime at which the stun ends. */
    private val stunned: WeakHashMap<LivingEntity, Long> = WeakHashMap()

    fun apply(target: LivingEntity, ticks: Int) {
        val until = target.m_9236_().m_46467_() + ticks
        stunned[target] = maxOf(stunned[target] ?: 0L, until)
        // Applied at once so the mob stops this tick instead of waiting for the next tick call.
        silence(target)
    }

    fun tick(level: ServerLevel) {
        if (stunned.isEmpty()) return
        val now = level.m_46467_()
        val iter = stunned.entries.iterator()
        while (iter.hasNext()) {
            val (target, until) = iter.next()
            // Expired or dead entries are dropped regardless of level.
            if (until <= now || !target.m_6084_()) { iter.remove(); continue }
            if (target.m_9236_() !== level) continue
            silence(target)
        }
    }

    private fun silence(target: LivingEntity) {
        // Non-Mob entities such as players stay tracked, but nothing is done to them.
        val mob = target as? Mob ?: return
        mob.m_6710_(null)
        mob.m_6703_(null)
        mob.m_21573_().m_26573_()
        // The move target is set to the mob's own position at speed 0, so any leftover movement
        // command is cancelled.
        mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0)
    }

    /** Clears every active Stun. */
    fun clear() = stunned.clear()
}
