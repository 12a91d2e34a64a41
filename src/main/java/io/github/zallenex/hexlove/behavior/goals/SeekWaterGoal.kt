package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import kotlin.math.abs
import net.minecraft.core.BlockPos
import net.minecraft.tags.FluidTags
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Moves a mob that is out of water to the nearest block holding water, looking
 * a little above and below its feet.
 */
class SeekWaterGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private companion object {
        const val SEARCH_RADIUS = 8

        const val WADE_SPEED = 1.0
    }

    private var water: BlockPos? = null
    private val cursor = BlockPos.MutableBlockPos()
    private var nextScanTick = 0L

    init {
        m_7021_(EnumSet.of(Flag.MOVE))
    }

    override fun m_8036_(): Boolean {
        // Already in water, nothing to do.
        if (mob.m_20072_()) return false
        val level = mob.m_9236_()
        // Scan at most once a second.
        if (level.m_46467_() < nextScanTick) return false
        nextScanTick = level.m_46467_() + 20

        val here = mob.m_20183_()
        // Nearest ring first, checking 8r columns per ring, 288 columns at radius 8.
        for (r in 1..SEARCH_RADIUS) {
            for (dx in -r..r) for (dz in -r..r) {
                // Only the ring at distance r; inner rings were checked before.
                if (abs(dx) != r && abs(dz) != r) continue
                // Four layers, from two below the feet to one above, so a pond one step down is
                // found.
                for (dy in -2..1) {
                    cursor.m_122178_(here.m_123341_() + dx, here.m_123342_() + dy, here.m_123343_() + dz)
                    // Only a water fluid state counts.
                    if (level.m_6425_(cursor).m_205070_(FluidTags.f_13131_)) {
                        water = cursor.m_7949_()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * This stops as soon as the mob is in water.
     */
    override fun m_8045_(): Boolean = water != null && !mob.m_20072_()

    override fun m_8041_() {
        water = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val target = water ?: return
        mob.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_().toDouble(), target.m_123343_() + 0.5, WADE_SPEED)
    }
}
