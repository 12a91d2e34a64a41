/*
 * Turns on whoever last hurt the mob and fights it while it is remembered. canUse stores the
 * attacker and fills memory. canContinueToUse refreshes memory while that attacker is still the
 * latest to hurt the mob and lowers it by one per call. tick moves by body type, then strikes in
 * reach or launches from range behind a shared cooldown.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/**
 * Makes the mob fight back when damaged. Switches target to whoever attacked it.
 * Combines melee bash and ranged launch depending on the mob's body.
 */
class RetaliateGoal(
    private val mob: Mob
) : Goal(), HexloveGoal {

    private var target: LivingEntity? = null
    private var memory = 0
    private var cooldown = 0

    init {
        flags = if (mob.hopsInsteadOfWalking()) {
            EnumSet.of(Flag.LOOK)
        } else {
            EnumSet.of(Flag.MOVE, Flag.LOOK)
        }
    }

    override fun canUse(): Boolean {
        val attacker = mob.getLastHurtByMob() ?: return false
        if (!attacker.isAlive || attacker === mob) return false
        if (attacker is Player && (attacker.isSpectator || attacker.abilities.invulnerable)) return false

        target = attacker
        memory = MAX_MEMORY_TICKS
        return true
    }

    override fun canContinueToUse(): Boolean {
        val living = target ?: return false
        if (!living.isAlive) return false
        if (living is Player && (living.isSpectator || living.abilities.invulnerable)) return false

        // Keep memory refreshed while the target is still the last one to hurt the mob
        if (mob.lastHurtByMob === living) {
            memory = MAX_MEMORY_TICKS
        }
        // Without fresh hits the goal ends after 400 calls; a new hit from the same target puts
        // memory back to 400 before the decrement.
        memory--
        return memory > 0
    }

    override fun stop() {
        target = null
        memory = 0
        mob.navigation.stop()
    }

    override fun tick() {
        val living = target ?: return
        mob.getLookControl().setLookAt(living, 30f, 30f)

        val distSq = mob.distanceToSqr(living)
        val reach = mob.bbWidth + living.bbWidth
        val reachSq = reach * reach
        val ranged = mob.hasRangedBody()

        // Ranged mobs keep a gap; close the distance otherwise
        when {
            // Ranged bodies back off inside 6 blocks (36 squared) and stand between 12 and 16
            // blocks (144 to 256); at 9 blocks or beyond 16 they pursue.
            ranged && distSq < 36.0 -> retreatFrom(living)
            ranged && distSq in 144.0..256.0 -> mob.navigation.stop()
            else -> mob.pursue(living, 1.05)
        }

        if (cooldown > 0) {
            cooldown--
            return
        }

        // Melee waits 20 ticks after a hit; a launch sets 40 only when it succeeds, so a failed
        // launch is retried the next tick.
        if (distSq <= reachSq) {
            mob.strikeWithBody(living)
            cooldown = 20
        } else if (ranged) {
            if (mob.launchAtWithBody(living)) {
                cooldown = 40
            }
        }
    }

    private fun retreatFrom(living: LivingEntity) {
        val dx = mob.x - living.x
        val dz = mob.z - living.z
        // The length is floored at 0.01 to avoid dividing by zero; the mob aims 5 blocks further
        // along the line away from the target.
        val len = kotlin.math.sqrt(dx * dx + dz * dz).coerceAtLeast(0.01)
        mob.getNavigation().moveTo(
            mob.x + (dx / len) * 5.0,
            mob.y,
            mob.z + (dz / len) * 5.0,
            1.1
        )
    }

    private companion object {
        const val MAX_MEMORY_TICKS = 400 // 20 seconds
        const val RANGED_DETECT = 16.0
    }
}
