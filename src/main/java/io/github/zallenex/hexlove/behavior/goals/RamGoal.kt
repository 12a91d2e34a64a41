/*
 * Charges the nearest selectable player within 12 blocks and hits it once on contact. After a hit
 * the shared cooldown makes canContinueToUse fail, so the goal stops. canUse then counts the
 * cooldown down by one per call before it picks a new target.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/**
 * Charges the nearest player like a ram. On contact it deals damage, knocks
 * the target back and then waits out a cooldown before charging again.
 */
class RamGoal(
    private val mob: Mob
) : Goal(), HexloveGoal {

    private var target: LivingEntity? = null
    private var cooldown = 0

    init {
        flags = if (mob.hopsInsteadOfWalking()) {
            EnumSet.of(Flag.LOOK)
        } else {
            EnumSet.of(Flag.MOVE, Flag.LOOK)
        }
    }

    override fun canUse(): Boolean {
        // The cooldown only falls here, so it drains while the goal is idle.
        if (cooldown > 0) {
            cooldown--
            return false
        }

        target = mob.nearestSelectablePlayer(DETECT_RADIUS)
        return target != null
    }

    override fun canContinueToUse(): Boolean {
        val living = target ?: return false
        return living.isAlive &&
            !(living is Player && (living.isSpectator || living.abilities.invulnerable)) &&
            cooldown <= 0
    }

    override fun stop() {
        target = null
        mob.navigation.stop()
    }

    override fun tick() {
        val living = target ?: return

        mob.getLookControl().setLookAt(living, 30f, 30f)
        mob.pursue(living, CHARGE_SPEED)

        val reach = mob.bbWidth + living.bbWidth
        // Out of reach the mob just keeps charging; reach is the sum of both widths, compared
        // squared.
        if (mob.distanceToSqr(living) > reach * reach) return

        mob.strikeWithBody(living, RAM_DAMAGE)

        // Knockback
        val dx = living.x - mob.x
        val dz = living.z - mob.z
        // Passing the negated offset from mob to target makes the push point away from the mob.
        living.knockback(KNOCKBACK, -dx, -dz)

        mob.playSound(SoundEvents.GOAT_RAM_IMPACT, 1f, 1f)
        cooldown = RAM_COOLDOWN
    }

    private companion object {
        const val DETECT_RADIUS = 12.0
        const val CHARGE_SPEED = 1.45
        const val RAM_DAMAGE = 3f
        const val KNOCKBACK = 1.2
        const val RAM_COOLDOWN = 100
    }
}
