package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.core.BlockPos
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Keeps the mob from fighting while it has a trance leash holder or an anchor: it walks toward the
 * holder, or, with no holder, stands still looking at the anchor block.
 */
class TranceLeashGoal(
    private val mob: Mob,
    private val holderSupplier: () -> LivingEntity?,
    private val anchorSupplier: () -> BlockPos?,
) : Goal(), HexloveGoal {

    init {
        @Suppress("LeakingThis")
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean = holderSupplier() != null || anchorSupplier() != null

    /**
     * Keeps running exactly as long as it could start: while a holder or an anchor exists.
     */
    override fun m_8045_(): Boolean = m_8036_()

    override fun m_8041_() {
        mob.m_21573_().m_26573_()
        // Drop the attack target and the last attacker.
        mob.m_6710_(null)
        mob.m_6703_(null)
    }

    override fun m_8037_() {
        // Targets are cleared every tick, not only on stop, so a target set by another goal in
        // between is dropped.
        mob.m_6710_(null)
        mob.m_6703_(null)
        val holder = holderSupplier()
        if (holder != null) {
            mob.m_21563_().m_24960_(holder, 30f, 30f)
            if (mob.m_20280_(holder) > LEASH_STOP_DISTANCE * LEASH_STOP_DISTANCE) {
                mob.pursue(holder, WALK_SPEED)
            } else {
                mob.m_21573_().m_26573_()
            }
            return
        }

        // Anchor-only fallback (no live holder): look toward the block and stand still.
        val anchor = anchorSupplier() ?: return
        // The +0.5 offsets aim at the block's centre. For anchor (4, 64, -3) the mob looks at
        // (4.5, 65.0, -2.5).
        val ax = anchor.m_123341_() + 0.5
        val ay = anchor.m_123342_().toDouble()
        val az = anchor.m_123343_() + 0.5
        mob.m_21563_().m_24950_(ax, ay + 1.0, az, 30f, 30f)
        mob.m_21573_().m_26573_()
    }

    private companion object {
        const val LEASH_STOP_DISTANCE = 2.0
        const val WALK_SPEED = 0.9
    }
}
