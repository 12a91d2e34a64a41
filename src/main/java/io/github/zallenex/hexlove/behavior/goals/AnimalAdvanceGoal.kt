/*
 * m_8036_ and m_8045_ both depend only on the player being alive, and m_8037_ follows the player
 * until the mob is within 1.4 blocks, then stops.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/** Walks an animal up to the player and holds it close while the player lives. */
class AnimalAdvanceGoal(
    private val mob: Mob,
    private val player: Player,
) : Goal(), HexloveGoal {

    init {
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean = player.m_6084_()

    override fun m_8045_(): Boolean = player.m_6084_()

    override fun m_8041_() {
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        mob.m_21563_().m_24960_(player, 30.0f, 30.0f)
        // hold is squared to compare with m_20280_, so a mob 1.5 blocks away keeps pursuing while
        // one at 1.3 blocks stops navigating.
        val hold = 1.4
        if (mob.m_20280_(player) > hold * hold) {
            mob.pursue(player, 1.0)
        } else {
            mob.m_21573_().m_26573_()
        }
    }
}
