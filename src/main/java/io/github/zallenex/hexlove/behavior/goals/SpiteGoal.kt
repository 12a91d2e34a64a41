/*
 * Picks the nearest company as the ward when starting and keeps it only while isCompany still
 * accepts it. Each tick it keeps its current victim if that victim is still company and not the
 * ward; otherwise it searches the ring around the ward, but only when the rescan countdown runs
 * out. With no victim it watches the ward and follows it when too far away. With a victim it
 * chases it and strikes with its body within reach, then waits STRIKE_COOLDOWN ticks.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Stays with the nearest company (the ward) and attacks any other company that comes
 * within [RING] of it, nearest to the ward first.
 */
class SpiteGoal(private val mob: Mob) : Goal(), HexloveGoal {

    private var ward: LivingEntity? = null
    private var victim: LivingEntity? = null
    private var cooldown = 0
    private var rescan = 0

    init {
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        ward = nearestCompany(mob, WARD_RADIUS)
        return ward != null
    }

    override fun m_8045_(): Boolean = ward?.let { isCompany(mob, it) } == true

    override fun m_8041_() {
        ward = null
        victim = null
        rescan = 0
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val w = ward ?: return

        val held = victim
        val stillValid = held != null && isCompany(mob, held) && held != w
        victim = if (stillValid) held else {
            // rescan starts at 0, so the first tick without a valid victim scans at once; after a
            // scan, the next nine ticks yield null and the tenth scans again.
            if (--rescan <= 0) {
                rescan = RESCAN_INTERVAL
                // Nearest other company within the ring around the ward.
                val level = mob.m_9236_()
                val box = w.m_20191_().m_82400_(RING)
                level.m_6443_(LivingEntity::class.java, box) { h ->
                    h != w && isCompany(mob, h)
                }.minByOrNull { it.m_20280_(w) }
            } else null
        }

        val v = victim
        if (v == null) {
            // No victim: stay close to the ward.
            mob.m_21563_().m_24960_(w, 30f, 30f)
            // The squared distance is compared with NEAR squared, so the mob follows only when
            // more than 3 blocks away (above 9.0).
            if (mob.m_20280_(w) > NEAR * NEAR) mob.pursue(w, ESCORT_SPEED)
            return
        }
        mob.m_21563_().m_24960_(v, 30f, 30f)
        mob.pursue(v, CHASE_SPEED)
        // The cooldown only counts down on ticks spent chasing a victim, so after a strike the
        // next one waits for 20 such ticks.
        if (cooldown > 0) {
            cooldown--
            return
        }
        // For two mobs whose m_20205_ is 0.6 each, reach is 1.2, so a strike needs a squared
        // distance of at most 1.44.
        val reach = mob.m_20205_() + v.m_20205_()
        if (mob.m_20280_(v) <= reach * reach) {
            mob.strikeWithBody(v)
            cooldown = STRIKE_COOLDOWN
        }
    }

    private companion object {
        const val WARD_RADIUS = 12.0
        const val RING = 6.0
        const val RESCAN_INTERVAL = 10
        const val NEAR = 3.0
        const val ESCORT_SPEED = 0.95
        const val CHASE_SPEED = 1.1
        const val STRIKE_COOLDOWN = 20
    }
}
