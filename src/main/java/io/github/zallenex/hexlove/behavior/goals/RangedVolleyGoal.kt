/*
 * Holds a player within 16 blocks at middle range and fires at it on a fixed rhythm. Each tick
 * picks a movement band from the squared distance, then counts drawTicks and calls loose every 40
 * ticks. loose tries the body's launch and otherwise plays a swing with crit particles. stop
 * resets the count, so a new run starts with a full draw.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/**
 * Keeps distance from the nearest player and fires at it periodically.
 * Holds position at a good range, retreats if too close and approaches if too far.
 */
class RangedVolleyGoal(
    private val mob: Mob
) : Goal(), HexloveGoal {

    private var target: LivingEntity? = null
    private var drawTicks = 0

    init {
        flags = if (mob.hopsInsteadOfWalking()) {
            EnumSet.of(Flag.LOOK)
        } else {
            EnumSet.of(Flag.MOVE, Flag.LOOK)
        }
    }

    override fun canUse(): Boolean {
        target = mob.nearestSelectablePlayer(DETECT_RADIUS)
        return target != null
    }

    /**
     * Non-player targets fail here, so the goal keeps running only against players.
     */
    override fun canContinueToUse(): Boolean {
        val living = target ?: return false
        return living.isAlive
            && living is Player
            && !living.isSpectator
            && !living.abilities.invulnerable
    }

    override fun stop() {
        target = null
        drawTicks = 0
        mob.navigation.stop()
    }

    override fun tick() {
        val living = target ?: return

        mob.getLookControl().setLookAt(living, 30f, 30f)

        val distSq = mob.distanceToSqr(living)

        // Bands compare squared distance: under 6 blocks (36) it backs off, over 15 blocks (225)
        // it approaches, and between them it stands still.
        when {
            distSq < TOO_CLOSE * TOO_CLOSE -> retreatFrom(living)
            distSq > TOO_FAR * TOO_FAR -> mob.pursue(living, APPROACH_SPEED)
            else -> mob.navigation.stop() // Hold position at good range
        }

        // The count rises every tick whatever the movement, so firing does not wait for the mob to
        // settle.
        drawTicks++
        if (drawTicks < DRAW_TICKS) return
        drawTicks = 0

        loose(living)
    }

    private fun retreatFrom(living: LivingEntity) {
        val dx = mob.x - living.x
        val dz = mob.z - living.z
        // The length is floored at 0.01 so overlapping positions do not divide by zero; a mob 3
        // blocks east of the player aims 5 blocks further east.
        val len = kotlin.math.sqrt(dx * dx + dz * dz).coerceAtLeast(0.01)
        val rx = mob.x + (dx / len) * RETREAT_DISTANCE
        val rz = mob.z + (dz / len) * RETREAT_DISTANCE
        mob.getNavigation().moveTo(rx, mob.y, rz, RETREAT_SPEED)
    }

    private fun loose(living: LivingEntity) {
        if (mob.launchAtWithBody(living)) return

        // Fallback when the body has nothing to launch
        mob.swing(InteractionHand.MAIN_HAND)
        (mob.level() as? ServerLevel)?.sendParticles(
            ParticleTypes.CRIT,
            mob.x, mob.y + mob.bbHeight * 0.75, mob.z,
            2, 0.1, 0.05, 0.1, 0.0
        )
    }

    private companion object {
        const val DETECT_RADIUS = 16.0
        const val TOO_CLOSE = 6.0
        const val TOO_FAR = 15.0
        const val RETREAT_DISTANCE = 5.0
        const val RETREAT_SPEED = 1.1
        const val APPROACH_SPEED = 0.95
        const val DRAW_TICKS = 40
        const val ARROW_SPEED = 1.6f
        const val ARROW_SPREAD = 6f
    }
}
