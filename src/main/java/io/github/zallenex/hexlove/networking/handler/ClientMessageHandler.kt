/*
 * Applies server-to-client messages to client-side state. Each incoming HexloveMessageS2C is
 * queued through the packet context and then dispatched by its concrete type to one client holder,
 * which stores whatever the message carries. Bond messages write ClientBondState fields directly.
 * The other message types are passed to the matching client object's accept or set method.
 */
package io.github.zallenex.hexlove.networking.handler

import dev.architectury.networking.NetworkManager
import io.github.zallenex.hexlove.client.ClientBondState
import io.github.zallenex.hexlove.client.ClientHollowState
import io.github.zallenex.hexlove.client.ClientMerchantDiscount
import io.github.zallenex.hexlove.client.ClientMoltenTrail
import io.github.zallenex.hexlove.client.ClientSpellMarks
import io.github.zallenex.hexlove.client.ClientSpiderAnchor
import io.github.zallenex.hexlove.client.ClientWeaverReservoir
import io.github.zallenex.hexlove.client.TranceTetherClient
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.networking.msg.HexloveMessageS2C
import io.github.zallenex.hexlove.networking.msg.MsgHollowStateS2C
import io.github.zallenex.hexlove.networking.msg.MsgMerchantDiscountS2C
import io.github.zallenex.hexlove.networking.msg.MsgMoltenTrailS2C
import io.github.zallenex.hexlove.networking.msg.MsgPheromoneTouchS2C
import io.github.zallenex.hexlove.networking.msg.MsgSpellMarksS2C
import io.github.zallenex.hexlove.networking.msg.MsgSpiderAnchorS2C
import io.github.zallenex.hexlove.networking.msg.MsgSyncBondTargetS2C
import io.github.zallenex.hexlove.networking.msg.MsgSyncBondsS2C
import io.github.zallenex.hexlove.networking.msg.MsgSyncConfigS2C
import io.github.zallenex.hexlove.networking.msg.MsgTranceTetherS2C
import io.github.zallenex.hexlove.networking.msg.MsgWeaverReservoirS2C

fun HexloveMessageS2C.applyOnClient(ctx: NetworkManager.PacketContext) {
    // The body is deferred through ctx.queue rather than run inline, so all client holders are
    // written from the queued task instead of from the receiving thread.
    ctx.queue {
        when (val c = this) {
            is MsgSyncConfigS2C -> HexloveServerConfig.onSyncConfig(c.serverConfig)
            is MsgSyncBondsS2C -> {
                ClientBondState.loveTarget = c.loveTarget
                ClientBondState.loveExpiresAt = c.loveExpiresAt
                ClientBondState.lovePermanent = c.lovePermanent
                ClientBondState.jealousyTarget = c.jealousyTarget
                // Only the presence of an expiry reaches the client: any non-null
                // heartbreakExpiresAt sets heartbroken, and its actual time is dropped.
                ClientBondState.heartbroken = c.heartbreakExpiresAt != null
                ClientBondState.married = c.married
                ClientBondState.sirenCaller = c.sirenCaller
                // Positions come from MsgSyncBondTargetS2C, so when a bond sync clears a target
                // the matching position is cleared here. Otherwise a stale marker would remain
                // until the next target sync arrives.
                if (c.loveTarget == null) ClientBondState.targetPosition = null
                if (c.jealousyTarget == null) ClientBondState.jealousyDistance = null
                if (c.sirenCaller == null) ClientBondState.sirenPosition = null
            }
            is MsgSyncBondTargetS2C -> {
                // An empty Optional becomes null, which is how the rest of ClientBondState marks
                // "no position".
                ClientBondState.targetPosition = c.position.orElse(null)
                // A negative distance means there is no jealousy target to track
                ClientBondState.jealousyDistance = c.jealousyDistance.takeIf { it >= 0.0 }
                ClientBondState.sirenPosition = c.sirenPosition.orElse(null)
            }
            is MsgPheromoneTouchS2C -> {
                // A touch never shortens a pulse already running: with 55 ticks left the value
                // stays 55, and with 10 left it is raised to 40.
                ClientBondState.pheromonePulseTicks = maxOf(ClientBondState.pheromonePulseTicks, 40)
            }
            is MsgTranceTetherS2C -> TranceTetherClient.accept(c)
            is MsgHollowStateS2C -> ClientHollowState.set(c.mobId, c.hollow)
            is MsgWeaverReservoirS2C -> ClientWeaverReservoir.accept(c)
            is MsgMerchantDiscountS2C -> ClientMerchantDiscount.set(c.playerId, c.stacks)
            is MsgSpellMarksS2C -> ClientSpellMarks.setSnapshot(c.plague)
            is MsgSpiderAnchorS2C -> ClientSpiderAnchor.accept(c.remaining, c.total)
            is MsgMoltenTrailS2C -> ClientMoltenTrail.accept(c)
        }
    }
}
