/*
 * CrisisStareGoal claims only the LOOK flag, and both of its checks return true, so it never ends
 * by itself. Each m_8037_ aims the look at a point AHEAD in front of the mob along its yaw and
 * DROP below its m_20188_ height.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

class CrisisStareGoal(private val mob: Mob) : Goal(), HexloveGoal {
    init {
        m_7021_(EnumSet.of(Flag.LOOK))
    }

    override fun m_8036_(): Boolean = true

    override fun m_8045_(): Boolean = true

    // Looks at the ground a little ahead of the mob.
    override fun m_8037_() {
        // Yaw is converted from degrees. Yaw 0 aims at (x, z + 2) and yaw 90 at (x - 2, z),
        // following the -sin/+cos offsets below.
        val yaw = mob.m_146908_() * Math.PI / 180.0
        val targetX = mob.m_20185_() - sin(yaw) * AHEAD
        val targetY = mob.m_20188_() - DROP
        val targetZ = mob.m_20189_() + cos(yaw) * AHEAD
        mob.m_21563_().m_24946_(targetX, targetY, targetZ)
    }

    private companion object {
        const val AHEAD = 2.0
        const val DROP = 1.2
    }
}
