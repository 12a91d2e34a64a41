package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.phys.Vec3

/**
 * Always-on idle behavior: every few seconds the mob either glances at a nearby player,
 * takes a short stroll to a random nearby spot, or just stands. It never keeps a target.
 */
class HollowIdleGoal(private val mob: Mob) : Goal(), HexloveGoal {

    private var timer = 0

    private var strollTarget: Vec3? = null

    init {
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    /**
     * Always usable and never finishes, so it keeps its flags until another goal takes them.
     */
    override fun m_8036_(): Boolean = true

    override fun m_8045_(): Boolean = true

    /**
     * Resetting the timer makes the next start choose an action at once.
     */
    override fun m_8041_() {
        mob.m_21573_().m_26573_()
        strollTarget = null
        timer = 0
    }

    override fun m_8037_() {
        // Clear the target and last attacker every tick so the mob stays passive.
        mob.m_6710_(null)
        mob.m_6703_(null)

        val target = strollTarget
        if (target != null) {
            val dx = mob.m_20185_() - target.f_82479_
            val dz = mob.m_20189_() - target.f_82481_
            // 0.15 is a squared distance, about 0.39 blocks, and the stroll also ends when the
            // navigator check returns false.
            if (dx * dx + dz * dz < 0.15 || !mob.m_21573_().m_26572_()) {
                strollTarget = null
                mob.m_21573_().m_26573_()
            }
        }

        // The stroll check above runs every tick; only new choices wait for the timer.
        if (timer > 0) {
            timer--
            return
        }

        val rng = mob.m_217043_()
        // 0-1 glance, 2-3 stroll, 4-5 stand still: one third each.
        val choice = rng.m_188503_(6)
        // Next choice in 60 to 179 ticks.
        timer = 60 + rng.m_188503_(120)

        when {
            choice < 2 -> {
                val player = mob.m_9236_().m_45930_(mob, 8.0)
                if (player != null) {
                    mob.m_21563_().m_24960_(player, 30.0f, 30.0f)
                }
            }

            choice < 4 -> {
                // a short stroll to a random nearby spot
                val dx = (rng.m_188500_() - 0.5) * 2.4
                val dz = (rng.m_188500_() - 0.5) * 2.4
                val dest = Vec3(mob.m_20185_() + dx, mob.m_20186_(), mob.m_20189_() + dz)
                // The target is kept only when a path was created.
                if (mob.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 0.35)) {
                    strollTarget = dest
                }
            }
        }
    }
}
