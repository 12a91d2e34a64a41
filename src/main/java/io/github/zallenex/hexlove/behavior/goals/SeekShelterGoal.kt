/*
 * At night, when sky light at the mob is above zero, scans rings at the mob's height out to
 * SEARCH_RADIUS, at most once per 20 ticks. It paths to the first air block where m_45527_ fails.
 * Unlike the shade goal, it keeps running while shelter is set until m_46461_ turns true, even
 * after the mob has arrived.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import kotlin.math.abs
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.level.LightLayer

/**
 * At night, moves a mob that skylight reaches to a nearby air block that the
 * sky cannot see.
 */
class SeekShelterGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private companion object {
        const val SEARCH_RADIUS = 12

        const val HOME_SPEED = 1.0
    }

    private var shelter: BlockPos? = null
    /**
     * One mutable position serves every probe; the kept target comes from m_7949_.
     */
    private val cursor = BlockPos.MutableBlockPos()
    private var nextScanTick = 0L

    init {
        m_7021_(EnumSet.of(Flag.MOVE))
    }

    override fun m_8036_(): Boolean {
        val level = mob.m_9236_()
        if (level.m_46461_()) return false
        // A sky light level of zero at the mob's position means no search is made.
        if (level.m_45517_(LightLayer.SKY, mob.m_20183_()) == 0) return false
        // Scan at most once a second.
        if (level.m_46467_() < nextScanTick) return false
        // The cooldown is set before the search, so a failed scan also waits 20 ticks.
        nextScanTick = level.m_46467_() + 20

        val here = mob.m_20183_()
        // A full miss probes 8×(1+…+12) = 624 cells, each at the mob's own y.
        for (r in 1..SEARCH_RADIUS) {
            for (dx in -r..r) for (dz in -r..r) {
                // Only the ring at distance r; inner rings were checked before.
                if (abs(dx) != r && abs(dz) != r) continue
                val candidate = cursor.m_122178_(here.m_123341_() + dx, here.m_123342_(), here.m_123343_() + dz)
                if (!level.m_45527_(candidate) && level.m_8055_(candidate).m_60795_()) {
                    shelter = candidate.m_7949_()
                    return true
                }
            }
        }
        return false
    }

    override fun m_8045_(): Boolean {
        if (shelter == null) return false
        return !mob.m_9236_().m_46461_()
    }

    override fun m_8041_() {
        shelter = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val target = shelter ?: return
        // Re-issued every tick toward the centre of the shelter block at HOME_SPEED.
        mob.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_().toDouble(), target.m_123343_() + 0.5, HOME_SPEED)
    }
}
