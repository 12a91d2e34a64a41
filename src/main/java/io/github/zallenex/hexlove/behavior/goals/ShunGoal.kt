package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Flee whatever scares the mob. Picks the nearest living entity within [radius] that
 * [isThreat] accepts and runs away from it for as long as that threat stays alive.
 *
 * The check only runs on a 1-in-10 roll per call.
 */
class ShunGoal(
    private val mob: Mob,
    private val radius: Double,
    private val isThreat: (LivingEntity) -> Boolean,
) : Goal(), HexloveGoal {
    private var threat: LivingEntity? = null

    init {
        // Hopping mobs reserve only LOOK, so goals that need MOVE can still run alongside this
        // one.
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        if (mob.m_217043_().m_188503_(10) != 0) return false
        val level = mob.m_9236_()
        val box = mob.m_20191_().m_82400_(radius)
        val found = level.m_6443_(LivingEntity::class.java, box) { h ->
            h != mob && h.m_6084_() && isThreat(h)
        }
        // With several threats the closest is picked; if none passed the filter this is null and
        // the start fails.
        threat = found.minByOrNull { it.m_20280_(mob) }
        return threat != null
    }

    /**
     * Only liveness is rechecked here, not distance, so fleeing continues after the threat leaves
     * radius.
     */
    override fun m_8045_(): Boolean = threat?.m_6084_() == true

    override fun m_8041_() {
        threat = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val t = threat ?: return
        mob.fleeFrom(t.m_20185_(), t.m_20189_(), FLEE_DISTANCE, FLEE_SPEED)
    }

    private companion object {
        const val FLEE_DISTANCE = 6.0
        const val FLEE_SPEED = 1.25
    }
}
