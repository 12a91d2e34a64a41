/*
 * Chases whatever the mob is already targeting and deals direct mob-attack damage whenever the
 * target is within reach. A hit is followed by a tick cooldown.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Pursues the current target and strikes only when in close quarters.
 */
class PassiveStrikeGoal(
    private val mob: Mob,
    private val damageSupplier: () -> Double,
    private val speedSupplier: () -> Double,
    private val cooldownTicks: Int = 20
) : Goal(), HexloveGoal {

    private var cooldown = 0

    init {
        flags = if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK)
    }

    override fun canUse(): Boolean {
        val target = mob.target ?: return false
        return target.isAlive
    }

    override fun canContinueToUse(): Boolean {
        // The goal keeps running while the target exists and is alive.
        return canUse()
    }

    override fun stop() {
        mob.navigation.stop()
    }

    override fun tick() {
        val target = mob.target ?: return
        mob.lookControl.setLookAt(target, 30f, 30f)
        mob.pursue(target, speedSupplier())

        // Pursuit and looking still happen every tick during the cooldown; only the strike waits.
        if (cooldown > 0) {
            cooldown--
            return
        }

        // A mob 0.6 wide against a target 0.6 wide gives 0.6*2+0.6 = 1.8, compared as 3.24
        // squared.
        val reach = mob.bbWidth * 2.0f + target.bbWidth
        if (mob.distanceToSqr(target) <= reach * reach) {
            target.hurt(mob.damageSources().mobAttack(mob), damageSupplier().toFloat())
            // The cooldown restarts only after a landed hit, so a miss is retried next tick.
            cooldown = cooldownTicks
        }
    }
}
