package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Runs in terror from where the last attacker stood for a fixed number of ticks after
 * taking damage, forgetting the attacker as the panic begins.
 */
class PanicWhenHurtGoal(private val mob: Mob) : Goal(), HexloveGoal {

    private var fleeTicks = 0
    private var fromX = 0.0
    private var fromZ = 0.0

    init {
        flags = if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK)
    }

    override fun canUse(): Boolean {
        // Only the attacker's position at this moment is fleeing from; later movement is not
        // tracked.
        val attacker = mob.getLastHurtByMob() ?: return false
        fromX = attacker.x
        fromZ = attacker.z
        fleeTicks = PANIC_TICKS
        // Clearing means the same hit cannot restart the panic; a fresh hit is needed.
        mob.setLastHurtByMob(null) // forget the attacker; keep running
        return true
    }

    override fun canContinueToUse(): Boolean = fleeTicks > 0

    override fun stop() {
        fleeTicks = 0
        mob.navigation.stop()
    }

    override fun tick() {
        // Decremented before the check, so repaths fall at 70, 60, … 0, and the first comes ten
        // ticks in.
        fleeTicks--
        mob.target = null // stay reckless and keep panicking
        if (fleeTicks % REPATH_INTERVAL == 0) {
            mob.fleeFrom(fromX, fromZ, FLEE_DISTANCE, FLEE_SPEED)
        }
    }

    private companion object {
        /** ticks the panic lasts */
        const val PANIC_TICKS = 80

        /** ticks between retreat repaths */
        const val REPATH_INTERVAL = 10

        /** blocks to put between the mob and its attacker */
        const val FLEE_DISTANCE = 8.0

        const val FLEE_SPEED = 1.4
    }
}
