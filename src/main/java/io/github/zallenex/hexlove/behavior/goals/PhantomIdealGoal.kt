/*
 * Moves the mob toward an entity taken from idealSupplier and keeps it looking at that entity
 * until it is within two blocks. Hopping mobs call pursue every tick. Walking mobs path toward the
 * entity on a cooldown and fall back to a straight-line wanted position when no path is found.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Approaches its current idealised mate, repathing at intervals and falling back to
 * direct movement when no path is found.
 */
class PhantomIdealGoal(
    private val mob: Mob,
    private val idealSupplier: () -> LivingEntity?,
    private val speedSupplier: () -> Double
) : Goal(), HexloveGoal {

    private var ideal: LivingEntity? = null
    private var repathCooldown = 0

    init {
        flags = if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK)
    }

    /**
     * The supplier is consulted only here; while running, the stored entity stays the goal even if
     * the supplier would now return another.
     */
    override fun canUse(): Boolean {
        val currentIdeal = idealSupplier() ?: return false
        ideal = currentIdeal
        return true
    }

    override fun canContinueToUse(): Boolean {
        val currentIdeal = ideal ?: return false
        return currentIdeal.isAlive
    }

    override fun start() {
        repathCooldown = 0
    }

    override fun stop() {
        ideal = null
        repathCooldown = 0
        mob.navigation.stop()
    }

    override fun tick() {
        val currentIdeal = ideal ?: return
        mob.lookControl.setLookAt(currentIdeal, 30f, 30f)

        // 4.0 squared is a distance of 2 blocks.
        if (mob.distanceToSqr(currentIdeal) <= STOP_DISTANCE_SQUARED) {
            mob.navigation.stop()
            // Resetting means a fresh path is requested on the first tick the entity moves out of
            // range.
            repathCooldown = 0
            return
        }

        val speed = speedSupplier()
        // Hopping mobs get no repath cooldown.
        if (mob.hopsInsteadOfWalking()) {
            mob.pursue(currentIdeal, speed)
        } else {
            // With the interval at 10, a walking mob repaths on every eleventh tick, and
            // immediately on the first tick after start.
            if (repathCooldown > 0) {
                repathCooldown--
                return
            }
            repathCooldown = REPATH_INTERVAL
            // When moveTo returns false, the move control steers straight at the entity's current
            // position instead.
            if (!mob.navigation.moveTo(currentIdeal, speed)) {
                mob.moveControl.setWantedPosition(currentIdeal.x, currentIdeal.y, currentIdeal.z, speed)
            }
        }
    }

    private companion object {
        const val REPATH_INTERVAL = 10
        const val STOP_DISTANCE_SQUARED = 4.0
    }
}
