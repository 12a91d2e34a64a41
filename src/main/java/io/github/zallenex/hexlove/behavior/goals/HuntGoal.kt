/*
 * canUse sometimes scans a box of radius for entities that isQuarry accepts and stores the nearest
 * in target, and canContinueToUse re-checks that target. tick moves toward or away from the target
 * and attacks, and stop clears the target and navigation. Movement runs every tick, while attacks
 * wait on a shared cooldown counter.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import kotlin.math.sqrt

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Hunts the nearest living entity within [radius] that [isQuarry] accepts. Melee bodies chase
 * and strike; ranged bodies back off when too close and hold position at a comfortable range.
 */
open class HuntGoal(
    protected val mob: Mob,
    private val radius: Double,
    private val isQuarry: (LivingEntity) -> Boolean
) : Goal(), HexloveGoal {

    protected var target: LivingEntity? = null
    private var cooldown = 0

    init {
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun canUse(): Boolean {
        // The draw in 0..9 must be 0, so only about one call in ten runs the box search.
        if (mob.m_217043_().m_188503_(10) != 0) return false

        val level = mob.m_9236_()
        val aabb = mob.m_20191_().m_82400_(radius)
        val prey = level.m_6443_(LivingEntity::class.java, aabb) {
            it !== mob && it.m_6084_() && isQuarry(it)
        }
        target = prey.minByOrNull { it.m_20280_(mob) }
        return target != null
    }

    override fun canContinueToUse(): Boolean {
        val victim = target ?: return false
        return victim.m_6084_() && isQuarry(victim)
    }

    override fun stop() {
        target = null
        mob.m_21573_().m_26573_()
    }

    override fun tick() {
        val victim = target ?: return
        mob.m_21563_().m_24960_(victim, 30.0f, 30.0f)

        val distSqr = mob.m_20280_(victim)
        // Strike range is the sum of both entities' m_20205_ values, compared squared against
        // distSqr.
        val reach = mob.m_20205_() + victim.m_20205_()
        val reachSqr = reach * reach

        val ranged = mob.hasRangedBody()
        when {
            // ranged hunter too close: back off to keep its distance
            ranged && distSqr < TOO_CLOSE_FOR_RANGED * TOO_CLOSE_FOR_RANGED -> retreatFrom(victim)

            // ranged hunter at a comfortable range: hold position
            ranged && distSqr in COMFORTABLE_RANGE * COMFORTABLE_RANGE..radius * radius -> mob.m_21573_().m_26573_()
            else -> mob.pursue(victim, CHASE_SPEED)
        }

        // Movement above still runs during cooldown; only attacks wait.
        if (cooldown > 0) {
            cooldown--
            return
        }

        when {
            distSqr <= reachSqr -> {
                mob.strikeWithBody(victim)
                cooldown = STRIKE_COOLDOWN
            }

            ranged -> {
                // Cooldown is set only when the launch reports success, so a failed launch is
                // tried again next tick.
                if (mob.launchAtWithBody(victim)) cooldown = RANGED_COOLDOWN
            }
        }
    }

    private fun retreatFrom(victim: LivingEntity) {
        val awayX = mob.m_20185_() - victim.m_20185_()
        val awayZ = mob.m_20189_() - victim.m_20189_()
        // Clamped so that a hunter standing on its victim's X/Z doesn't divide by zero. The flee
        // point lies 5 blocks out along the away direction.
        val away = sqrt(awayX * awayX + awayZ * awayZ).coerceAtLeast(0.01)
        val fleeX = mob.m_20185_() + awayX / away * 5.0
        val fleeZ = mob.m_20189_() + awayZ / away * 5.0
        mob.m_21573_().m_26519_(fleeX, mob.m_20186_(), fleeZ, 1.1)
    }

    private companion object {
        const val CHASE_SPEED = 1.05
        const val STRIKE_COOLDOWN = 20
        const val RANGED_COOLDOWN = 40
        const val TOO_CLOSE_FOR_RANGED = 6.0
        const val COMFORTABLE_RANGE = 12.0
    }
}
