package io.github.zallenex.hexlove.spell.cast

import java.util.WeakHashMap
import kotlin.math.max
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.phys.AABB

/**
 * Neutral: while active, the target is kept out of fights on both sides. Every tick
 * [tick] clears the target's own attack target and the target of any nearby mob that
 * is locked onto it.
 */
object SpellNeutral {
    /**
     * Weak keys, so entries for entities nothing else references can be collected. The value is
     * the game time at which the effect ends, and it is exclusive.
     */
    private val neutral = WeakHashMap<LivingEntity, Long>()

    fun clear() {
        neutral.clear()
    }

    fun apply(target: LivingEntity, ticks: Int) {
        val until = target.m_9236_().m_46467_() + ticks
        val existing = neutral[target] ?: 0L
        // Reapplying never shortens the effect. For example, an entry ending at 500 that is
        // reapplied at 400 for 50 ticks stays at 500.
        neutral[target] = max(existing, until)
    }

    fun isNeutral(target: LivingEntity): Boolean {
        val until = neutral[target] ?: return false
        return until > target.m_9236_().m_46467_()
    }

    fun tick(level: ServerLevel) {
        if (neutral.isEmpty()) return
        val now = level.m_46467_()
        val iter = neutral.entries.iterator()
        while (iter.hasNext()) {
            val (target, until) = iter.next()
            // An entry whose end time equals now already counts as expired, which matches
            // isNeutral.
            if (until <= now || !target.m_6084_()) {
                iter.remove(); continue
            }
            // Each level's tick only acts on targets currently in that level.
            if (target.m_9236_() !== level) continue
            (target as? Mob)?.m_6710_(null)
            val box = AABB.m_165882_(target.m_20182_(), 32.0, 32.0, 32.0)
            val mobs = level.m_6443_(
                Mob::class.java, box, { it !== target && it.m_5448_() === target }
            )
            mobs.forEach { it.m_6710_(null) }
        }
    }
}
