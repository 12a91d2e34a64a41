/*
 * While m_20072_ holds, each m_8037_ call steers the mob toward the first adjacent block that has
 * empty fluid and passes m_60795_. The neighbours are tried in +x, -x, +z, -z order.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

class AvoidWaterGoal(private val mob: Mob) : Goal(), HexloveGoal {

    init {
        m_7021_(EnumSet.of(Flag.MOVE))
    }

    override fun m_8036_(): Boolean = mob.m_20072_()

    override fun m_8045_(): Boolean = mob.m_20072_()

    override fun m_8041_() {
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val start = mob.m_20183_()
        val level = mob.m_9236_()
        for ((dx, dz) in DIRECTIONS) {
            val next = start.m_7918_(dx, 0, dz)
            // A block is skipped unless it passes both checks. If none of the four does, the tick
            // does nothing and navigation is left unchanged.
            if (!level.m_6425_(next).m_76178_()) continue
            if (!level.m_8055_(next).m_60795_()) continue
            mob.m_21573_().m_26519_(
                next.m_123341_() + 0.5,
                next.m_123342_().toDouble(),
                next.m_123343_() + 0.5,
                ESCAPE_SPEED,
            )
            return
        }
    }

    private companion object {
        val DIRECTIONS = listOf(1 to 0, -1 to 0, 0 to 1, 0 to -1)
        const val ESCAPE_SPEED = 1.2
    }
}
