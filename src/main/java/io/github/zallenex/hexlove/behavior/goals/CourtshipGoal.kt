/*
 * CourtshipGoal takes a partner from mateSupplier and stays active while that partner's m_6084_
 * holds. On each m_8037_ it turns the mob's look toward the partner, then either pursues it or
 * stops navigation, depending on distance. config is read again on every tick, so changed breeding
 * settings take effect without rebuilding the goal.
 */
package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.config.HexloveServerConfig

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

class CourtshipGoal(
    private val mob: Mob,
    private val mateSupplier: () -> LivingEntity?,
    private val config: () -> HexloveServerConfig.Breeding,
) : Goal(), HexloveGoal {
    private var mate: LivingEntity? = null

    init {
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        // On a null supply this returns before assigning, so mate keeps whatever it held; m_8041_
        // is what clears it.
        mate = mateSupplier() ?: return false
        return true
    }

    override fun m_8045_(): Boolean {
        val m = mate ?: return false
        return m.m_6084_()
    }

    override fun m_8041_() {
        mate = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val m = mate ?: return
        val cfg = config()
        mob.m_21563_().m_24960_(m, 30f, 30f)
        // Contact range is 60% of courtshipContactDistance, with a floor of 0.8. A setting of 2.0
        // gives 1.2, and 1.0 gives 0.6, which is raised to 0.8. The range is squared before it is
        // compared with m_20280_.
        val contactDistance = (cfg.courtshipContactDistance * 0.6).coerceAtLeast(0.8)
        if (mob.m_20280_(m) > contactDistance * contactDistance) {
            mob.pursue(m, cfg.courtshipSpeed)
        } else {
            mob.m_21573_().m_26573_()
        }
    }
}
