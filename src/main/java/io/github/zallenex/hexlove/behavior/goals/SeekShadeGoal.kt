/*
 * On a day when m_46461_ holds and m_46471_ does not, and the mob's block passes m_45527_, scans
 * square rings around its feet at the same height out to SEARCH_RADIUS. It takes the first air
 * block that fails m_45527_ as shade and keeps pathing there. The goal continues only while shade
 * is set and the mob's own block still passes m_45527_, so it stops once the mob leaves that spot.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import kotlin.math.abs
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * On clear days, moves a mob standing under open sky to a nearby air block
 * that the sky cannot see.
 */
class SeekShadeGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private companion object {
        const val SEARCH_RADIUS = 10

        const val HURRY_SPEED = 1.2
    }

    private var shade: BlockPos? = null
    /**
     * Reused for every probe so the scan creates no new position per cell; the stored result comes
     * from m_7949_ instead.
     */
    private val cursor = BlockPos.MutableBlockPos()
    private var nextScanTick = 0L

    init {
        m_7021_(EnumSet.of(Flag.MOVE))
    }

    override fun m_8036_(): Boolean {
        val level = mob.m_9236_()
        if (!level.m_46461_() || level.m_46471_()) return false
        if (!level.m_45527_(mob.m_20183_())) return false
        // Scan at most once a second.
        if (level.m_46467_() < nextScanTick) return false
        // The next allowed scan is set before searching, so a scan that finds nothing also waits
        // 20 ticks.
        nextScanTick = level.m_46467_() + 20

        val here = mob.m_20183_()
        // Ring r holds 8r cells, so a full miss probes 8×(1+…+10) = 440 blocks, all at the mob's
        // own y.
        for (r in 1..SEARCH_RADIUS) {
            for (dx in -r..r) for (dz in -r..r) {
                // Only the ring at distance r; inner rings were checked before.
                if (abs(dx) != r && abs(dz) != r) continue
                val candidate = cursor.m_122178_(here.m_123341_() + dx, here.m_123342_(), here.m_123343_() + dz)
                if (!level.m_45527_(candidate) && level.m_8055_(candidate).m_60795_()) {
                    shade = candidate.m_7949_()
                    return true
                }
            }
        }
        return false
    }

    override fun m_8045_(): Boolean {
        if (shade == null) return false
        return mob.m_9236_().m_45527_(mob.m_20183_())
    }

    override fun m_8041_() {
        shade = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val target = shade ?: return
        // The move is re-issued every tick toward the block's centre in x and z.
        mob.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_().toDouble(), target.m_123343_() + 0.5, HURRY_SPEED)
    }
}
