package io.github.zallenex.hexlove.networking

import io.github.zallenex.hexlove.networking.msg.MsgSpiderAnchorS2C
import net.minecraft.server.level.ServerPlayer

/**
 * Keeps a caster's Spider Anchor HUD in step with their server-side charge
 * count: [MsgSpiderAnchorS2C] carries the remaining and the total charges.
 */
object SpiderAnchorSync {

    /** Push [remaining]/[total] to [player]; a negative [remaining] is sent as 0. */
    fun sync(player: ServerPlayer, remaining: Int, total: Int) {
        // Only remaining is clamped; total is sent as given.
        MsgSpiderAnchorS2C(remaining.coerceAtLeast(0), total).sendToPlayer(player)
    }

    /** Sends zero remaining and zero total to [player]. */
    fun clear(player: ServerPlayer) {
        MsgSpiderAnchorS2C(0, 0).sendToPlayer(player)
    }
}
