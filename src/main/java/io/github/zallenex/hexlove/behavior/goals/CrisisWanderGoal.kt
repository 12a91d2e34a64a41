/*
 * CrisisWanderGoal sends the mob on short, slow, random walks with long pauses between them. Each
 * start check is gated by nextMoveTick and picks a destination at a random angle, at the mob's
 * current m_20186_ height. m_8056_ resets walked and hands the destination to navigation. m_8037_
 * counts calls and sometimes nudges velocity. The goal ends when destination is null, after
 * MAX_WALK calls, or once m_26571_ returns true.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.phys.Vec3

class CrisisWanderGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private var destination: Vec3? = null
    private var walked = 0
    private var nextMoveTick = 0L

    init {
        m_7021_(EnumSet.of(Flag.MOVE))
    }

    override fun m_8036_(): Boolean {
        val level = mob.m_9236_()
        if (level.m_46467_() < nextMoveTick) return false
        // The next allowed start is PAUSE_MIN plus m_188503_(PAUSE_SPAN) past the current m_46467_
        // value, and it is set even on the call that starts a walk.
        nextMoveTick = level.m_46467_() + PAUSE_MIN + mob.m_217043_().m_188503_(PAUSE_SPAN)
        val angle = mob.m_217043_().m_188500_() * Math.PI * 2
        // For a draw d, dist is 1.5 + 1.5d, so d = 0.5 gives a step of 2.25.
        val dist = MIN_STEP + mob.m_217043_().m_188500_() * STEP_SPAN
        destination = Vec3(mob.m_20185_() + cos(angle) * dist, mob.m_20186_(), mob.m_20189_() + sin(angle) * dist)
        return true
    }

    override fun m_8045_(): Boolean {
        return destination != null && walked < MAX_WALK && !mob.m_21573_().m_26571_()
    }

    override fun m_8056_() {
        walked = 0
        val where = destination ?: return
        mob.m_21573_().m_26519_(where.f_82479_, where.f_82480_, where.f_82481_, SPEED)
    }

    override fun m_8041_() {
        destination = null
        walked = 0
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        walked++
        if (mob.m_217043_().m_188503_(STUMBLE_INTERVAL) == 0) {
            mob.m_20256_(mob.m_20184_().m_82520_(
                (mob.m_217043_().m_188500_() - 0.5) * STUMBLE,
                0.0,
                (mob.m_217043_().m_188500_() - 0.5) * STUMBLE,
            ))
        }
    }

    private companion object {
        const val PAUSE_MIN = 160L
        const val PAUSE_SPAN = 160
        const val MIN_STEP = 1.5
        const val STEP_SPAN = 1.5
        const val SPEED = 0.35
        const val MAX_WALK = 120
        const val STUMBLE_INTERVAL = 20
        const val STUMBLE = 0.06
    }
}
