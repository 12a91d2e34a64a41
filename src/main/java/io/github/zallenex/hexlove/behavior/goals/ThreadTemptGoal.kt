/*
 * Lets a mob follow the closest live player within RADIUS who holds food that ThreadDiet accepts
 * for donor, in either hand. The start check picks that player and keeps them in tempter. The
 * continue check keeps the goal running only while that same player is alive, still inside the box
 * and still holding such food. Each tick the mob looks at them and closes in. Stopping clears
 * tempter and halts navigation.
 */
package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.soul.ThreadDiet

import java.util.EnumSet

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/**
 * Follows the nearest living player within [RADIUS] blocks who holds food for [donor] in either hand.
 */
class ThreadTemptGoal(private val mob: Mob, private val donor: ResourceLocation) : Goal(), HexloveGoal {
    private var tempter: Player? = null

    init {
        // Hopping mobs claim only the look flag, so this goal reserves movement only for walkers.
        @Suppress("LeakingThis")
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        val level = mob.m_9236_()
        tempter = level.m_6443_(Player::class.java, mob.m_20191_().m_82400_(RADIUS)) { player ->
            player.m_6084_()
                    && (ThreadDiet.isFood(donor, player.m_21205_())
                    || ThreadDiet.isFood(donor, player.m_21206_()))
        }.minByOrNull { it.m_20280_(mob) }
        return tempter != null
    }

    override fun m_8045_(): Boolean {
        val holder = tempter ?: return false
        if (!holder.m_6084_() || !mob.m_20191_().m_82400_(RADIUS).m_82381_(holder.m_20191_())) return false
        return ThreadDiet.isFood(donor, holder.m_21205_())
                || ThreadDiet.isFood(donor, holder.m_21206_())
    }

    override fun m_8041_() {
        tempter = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val holder = tempter ?: return
        mob.m_21563_().m_24960_(holder, 30f, 30f)
        // Squared distances are compared, so with STOP_DISTANCE 2.0 the mob pursues while more
        // than 4.0 squared (2 blocks) away and halts inside that.
        if (mob.m_20280_(holder) > STOP_DISTANCE * STOP_DISTANCE) {
            mob.pursue(holder, FOLLOW_SPEED)
        } else {
            mob.m_21573_().m_26573_()
        }
    }

    private companion object {
        const val RADIUS = 10.0
        const val STOP_DISTANCE = 2.0
        const val FOLLOW_SPEED = 1.0
    }
}
