/*
 * Picks a leader when the start check runs, by keeping the nearest other mob of the exact runtime
 * class, and holds it in the leader field through the continue check and each tick. Stopping
 * clears the leader and halts navigation, so the next start picks afresh.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Follows the nearest living mob of the exact same class within 12 blocks,
 * keeping within 2 blocks of it while it stays within 20 blocks.
 */
class HerdGoal(private val mob: Mob) : Goal(), HexloveGoal {

    private var leader: LivingEntity? = null

    init {
        // Hoppers claim only LOOK because they steer through their move control, not the
        // navigator.
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        val kind = mob.javaClass
        val level = mob.m_9236_()
        val aabb = mob.m_20191_().m_82400_(12.0)
        val herd = level.m_6443_(Mob::class.java, aabb) {
            it !== mob && it.javaClass == kind && it.m_6084_()
        }
        leader = herd.minByOrNull { it.m_20280_(mob) }
        return leader != null
    }

    override fun m_8045_(): Boolean {
        val current = leader
        return current != null && current.m_6084_() && mob.m_20280_(current) < 400.0
    }

    override fun m_8041_() {
        leader = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val current = leader ?: return
        // Distances are squared here, so 4.0 means 2 blocks and pursuit pauses inside that.
        if (mob.m_20280_(current) > 4.0) {
            mob.pursue(current, 0.9)
        }
    }
}
