package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.tags.ItemTags
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.item.ItemEntity

/**
 * Watches for any [ItemTags.f_13151_] item within [RADIUS], looks at the nearest one and
 * walks toward it. Once close enough, stops and keeps looking at it.
 */
class HoardGoldGoal(private val mob: Mob) : Goal(), HexloveGoal {

    private var hoard: ItemEntity? = null

    init {
        // Hoppers steer through their move control instead of the navigator, so they claim only
        // LOOK.
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        val level = mob.m_9236_()
        val aabb = mob.m_20191_().m_82400_(RADIUS)
        val piles = level.m_6443_(ItemEntity::class.java, aabb) {
            it.m_6084_() && it.m_32055_().m_204117_(ItemTags.f_13151_)
        }
        hoard = piles.minByOrNull { it.m_20280_(mob) }
        return hoard != null
    }

    /**
     * No distance check: the mob keeps after the item for as long as it exists, however far it
     * goes.
     */
    override fun m_8045_(): Boolean = hoard?.m_6084_() == true

    override fun m_8041_() {
        hoard = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val gold = hoard ?: return
        // Looks every tick, so the gaze holds even after the mob stops.
        mob.m_21563_().m_24950_(gold.m_20185_(), gold.m_20186_(), gold.m_20189_(), 30.0f, 30.0f)
        // Squared distance of 2.0, so it stops within about 1.41 blocks.
        if (mob.m_20280_(gold) > 2.0) {
            // Paths (or, for a hopper, aims its next hop) again every tick while out of range, so a
            // moving item is tracked.
            if (!mob.steerHops(gold, GREED_SPEED)) mob.m_21573_().m_26519_(gold.m_20185_(), gold.m_20186_(), gold.m_20189_(), GREED_SPEED)
        } else {
            mob.m_21573_().m_26573_()
        }
    }

    private companion object {
        const val RADIUS = 12.0
        const val GREED_SPEED = 1.15
    }
}
