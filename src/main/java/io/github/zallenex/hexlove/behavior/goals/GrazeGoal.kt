package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import kotlin.math.abs
import net.minecraft.core.BlockPos
import net.minecraft.tags.BlockTags
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.level.block.Blocks

/** Walks to a nearby block it can graze on and lingers there for a while. */
class GrazeGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private var forage: BlockPos? = null
    private var idleTicks = 0
    private val cursor = BlockPos.MutableBlockPos()

    // Scanning is throttled to once every 20 ticks.
    private var nextScanTick = 0L

    init {
        m_7021_(EnumSet.of(Flag.MOVE))
    }

    override fun m_8036_(): Boolean {
        // Search square rings outward from the body for a block to graze on.
        val level = mob.m_9236_()
        // Each attempt, found or not, pushes the next scan 20 ticks later.
        if (level.m_46467_() < nextScanTick) return false
        nextScanTick = level.m_46467_() + 20L
        val here = mob.m_20183_()
        // The scan covers only the body's own y level, nearest ring first.
        for (r in 1..4) {
            for (dx in -r..r) for (dz in -r..r) {
                // Inner cells are skipped, so ring r visits only its 8r border cells, 80 in all
                // for rings 1 to 4.
                if (abs(dx) != r && abs(dz) != r) continue
                val candidate = cursor.m_122178_(here.m_123341_() + dx, here.m_123342_(), here.m_123343_() + dz)
                val state = level.m_8055_(candidate)
                if (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50034_) ||
                    state.m_204336_(BlockTags.f_13041_)
                ) {
                    // The stored value comes from m_7949_() rather than cursor, because cursor is
                    // overwritten on every later scan.
                    forage = candidate.m_7949_()
                    return true
                }
            }
        }
        return false
    }

    /**
     * idleTicks counts while within reach, or while the last path has ended short of the spot, so
     * the goal ends after 200 ticks at the spot or stuck short of it.
     */
    override fun m_8045_(): Boolean = forage != null && idleTicks < 200

    override fun m_8041_() {
        forage = null
        idleTicks = 0
    }

    override fun m_8037_() {
        val g = forage ?: return
        // 2.25 is 1.5 squared, so the body stops within 1.5 blocks of the block centre.
        if (mob.m_20275_(g.m_123341_() + 0.5, g.m_123342_().toDouble(), g.m_123343_() + 0.5) > 2.25) {
            if (mob.m_21573_().m_26571_()) idleTicks++
            mob.m_21573_().m_26519_(g.m_123341_() + 0.5, g.m_123342_().toDouble(), g.m_123343_() + 0.5, 0.7)
        } else {
            mob.m_21573_().m_26573_()
            idleTicks++
        }
    }
}
