package io.github.zallenex.hexlove.networking

import io.github.zallenex.hexlove.networking.msg.MsgHollowStateS2C
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Mob

/**
 * Pushes hollowed-mob state changes to nearby clients as a one-shot packet
 * carrying the mob id and a boolean.
 */
object HollowSync {

    // Matches TranceTetherSync's interest radius.
    private const val TRACK_RADIUS = 160.0
    /**
     * Squared so each player check can use distanceToSqr without a square root: 160 blocks gives
     * 25600.
     */
    private const val TRACK_RADIUS_SQR = TRACK_RADIUS * TRACK_RADIUS

    /** Push [hollow] for [mob] to every player within range in its level. */
    fun sync(mob: Mob, hollow: Boolean) {
        val level = mob.level() as? ServerLevel ?: return
        val audience = level.players().filter { it.distanceToSqr(mob) <= TRACK_RADIUS_SQR }
        // Nothing is sent when no player is in range.
        if (audience.isEmpty()) return
        MsgHollowStateS2C(mob.id, hollow).sendToPlayers(audience)
    }
}
