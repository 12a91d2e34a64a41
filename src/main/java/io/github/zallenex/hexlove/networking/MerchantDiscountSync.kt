package io.github.zallenex.hexlove.networking

import io.github.zallenex.hexlove.networking.msg.MsgMerchantDiscountS2C
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer

/**
 * Pushes a player's merchant discount stacks to that player and to other
 * players nearby.
 */
object MerchantDiscountSync {

    private const val TRACK_RADIUS = 96.0
    private const val TRACK_RADIUS_SQR = TRACK_RADIUS * TRACK_RADIUS

    /**
     * Push [stacks] for [player] to the player itself and to every other player
     * within range in the same level.
     */
    fun sync(player: ServerPlayer, stacks: Int) {
        val level = player.level() as? ServerLevel ?: return
        val msg = MsgMerchantDiscountS2C(player.id, stacks)
        // The owner always gets its own update, even when nobody else is nearby.
        msg.sendToPlayer(player)
        // The owner is excluded here so it is not sent the packet twice; 96 blocks gives a squared
        // limit of 9216.
        val audience = level.players().filter { it != player && it.distanceToSqr(player) <= TRACK_RADIUS_SQR }
        if (audience.isNotEmpty()) msg.sendToPlayers(audience)
    }
}
