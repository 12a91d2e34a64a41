/*
 * Keeps a weak map from entity to the level time at which its pacification ends, so entries
 * disappear along with their entities. apply sets or extends that time and at once makes a mob
 * drop any target other than its last attacker; tick repeats that drop on each call and prunes
 * expired or dead entries. isPacified and allowsTarget are plain queries left for other code to
 * combine.
 */
package io.github.zallenex.hexlove.spell.cast

import java.util.WeakHashMap
import kotlin.math.max
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob

/**
 * Pacify: for the duration, the target drops any attack target other than the entity
 * that last hurt it. Boss entity types are immune.
 */
object SpellPacify {
    private val pacified = WeakHashMap<LivingEntity, Long>()

    fun clear() {
        pacified.clear()
    }

    private val BOSS_TYPES: Set<EntityType<*>> = setOf(
        EntityType.f_20565_, EntityType.f_20496_, EntityType.f_217015_, EntityType.f_20563_
    )

    /**
     * Only the four listed types are refused; every other type can be pacified.
     */
    fun canPacify(target: LivingEntity): Boolean = target.m_6095_() !in BOSS_TYPES

    fun apply(target: LivingEntity, ticks: Int) {
        if (!canPacify(target)) return
        val until = target.m_9236_().m_46467_() + ticks
        val existing = pacified[target] ?: 0L
        // max keeps the later end: a mark ending at 500 that is reapplied with an end of 300 still
        // ends at 500.
        pacified[target] = max(existing, until)
        (target as? Mob)?.let { mob ->
            if (mob.m_5448_() != null && mob.m_5448_() != mob.m_21188_()) mob.m_6710_(null)
        }
    }

    fun isPacified(target: LivingEntity): Boolean {
        val until = pacified[target] ?: return false
        // Strictly greater, so at time equal to until the effect is already over, which matches
        // tick removing entries where until <= now.
        return until > target.m_9236_().m_46467_()
    }

    /** Only the entity that last hurt the mob may be targeted. */
    fun allowsTarget(mob: Mob, candidate: LivingEntity): Boolean {
        return candidate === mob.m_21188_()
    }

    fun release(target: LivingEntity) {
        pacified.remove(target)
    }

    fun tick(level: ServerLevel) {
        if (pacified.isEmpty()) return
        val now = level.m_46467_()
        val iter = pacified.entries.iterator()
        while (iter.hasNext()) {
            val (target, until) = iter.next()
            if (until <= now || !target.m_6084_()) {
                iter.remove(); continue
            }
            // Entries from another level are skipped here and handled when tick runs for that
            // level.
            if (target.m_9236_() !== level) continue
            (target as? Mob)?.let { mob ->
                if (mob.m_5448_() != null && mob.m_5448_() !== mob.m_21188_()) mob.m_6710_(null)
            }
        }
    }
}
