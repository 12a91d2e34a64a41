/*
 * ClimbGoal looks for an air block at the mob's own height, within 5 blocks on x and z, that sits
 * on solid ground and has at least two solid horizontal neighbours. It then walks the mob to that
 * block's horizontal centre. m_8036_ runs the scan and stores the hit in corner. m_8045_ keeps the
 * goal going while the mob's m_20275_ to that centre is above 0.15. m_8037_ re-issues the move
 * each call, and m_8041_ clears corner and halts navigation. cursor and probe are reused on every
 * scan step, so corner keeps m_7949_ of cursor rather than cursor itself.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.core.BlockPos
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

class ClimbGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private var corner: BlockPos? = null
    private val cursor = BlockPos.MutableBlockPos()
    private val probe = BlockPos.MutableBlockPos()
    private var nextScanTick = 0L

    init {
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    // Looks for an air block on solid ground with at least two solid horizontal neighbours.
    override fun m_8036_(): Boolean {
        val level = mob.m_9236_()
        // The throttle is pushed forward whether or not a block is found, so the 121-column scan
        // runs at most once per 20 steps of the m_46467_ value.
        if (level.m_46467_() < nextScanTick) return false
        nextScanTick = level.m_46467_() + 20
        val center = mob.m_20183_()
        for (dx in -5..5) {
            for (dz in -5..5) {
                cursor.m_122178_(center.m_123341_() + dx, center.m_123342_(), center.m_123343_() + dz)
                if (!level.m_8055_(cursor).m_60795_()) continue
                probe.m_122178_(cursor.m_123341_(), cursor.m_123342_() - 1, cursor.m_123343_())
                if (!level.m_8055_(probe).m_60804_(level, probe)) continue

                var walls = 0
                var i = 0
                // WALL_DIRS holds four (dx, dz) pairs, so i takes 0, 2, 4 and 6, and each pass
                // tests one horizontal neighbour.
                while (i < WALL_DIRS.size) {
                    probe.m_122178_(cursor.m_123341_() + WALL_DIRS[i], cursor.m_123342_(), cursor.m_123343_() + WALL_DIRS[i + 1])
                    if (level.m_8055_(probe).m_60804_(level, cursor)) walls++
                    i += 2
                }
                // Any two solid neighbours count, so a one-wide corridor with walls on opposite
                // sides qualifies as well as a true corner.
                if (walls >= 2) {
                    corner = cursor.m_7949_()
                    return true
                }
            }
        }
        return false
    }

    override fun m_8045_(): Boolean {
        val target = corner ?: return false
        return mob.m_20275_(target.m_123341_() + 0.5, target.m_123342_().toDouble(), target.m_123343_() + 0.5) > 0.15
    }

    override fun m_8041_() {
        corner = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val target = corner ?: return
        mob.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_().toDouble(), target.m_123343_() + 0.5, 0.6)
    }

    private companion object {
        // Horizontal neighbour offsets as (dx, dz) pairs.
        val WALL_DIRS = intArrayOf(1, 0, -1, 0, 0, 1, 0, -1)
    }
}
