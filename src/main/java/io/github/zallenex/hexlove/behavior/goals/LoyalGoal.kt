package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import java.util.UUID
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/**
 * The loyal watches for its keeper by UUID and trails them at a polite [FOLLOW_DISTANCE].
 */
class LoyalGoal(
    private val mob: Mob,
    private val ownerId: UUID
) : Goal(), HexloveGoal {

    private var owner: Player? = null

    init {
        // A hopping mob claims only LOOK, which leaves MOVE free for other goals.
        flags = if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK)
    }

    override fun canUse(): Boolean {
        // Only a server level has a player list, so on the client this never starts.
        val serverLevel = mob.level() as? ServerLevel ?: return false
        val server = serverLevel.server ?: return false
        // The owner is looked up afresh on every poll; an offline owner yields null.
        owner = server.playerList.getPlayer(ownerId)
        val currentOwner = owner ?: return false
        // An owner in another level does not start the follow.
        return currentOwner.level() === mob.level()
    }

    override fun canContinueToUse(): Boolean {
        val currentOwner = owner ?: return false
        // Liveness and the shared level are rechecked while running.
        return currentOwner.isAlive && currentOwner.level() === mob.level()
    }

    override fun stop() {
        owner = null
        mob.navigation.stop()
    }

    override fun tick() {
        val currentOwner = owner ?: return
        mob.lookControl.setLookAt(currentOwner, 30f, 30f)

        // Compared squared: 3 blocks means 9.0.
        if (mob.distanceToSqr(currentOwner) > FOLLOW_DISTANCE * FOLLOW_DISTANCE) {
            mob.pursue(currentOwner, 1.0)
        } else {
            mob.navigation.stop()
        }
    }

    private companion object {
        /** blocks of space kept between the loyal mob and its keeper */
        const val FOLLOW_DISTANCE = 3.0
    }
}
