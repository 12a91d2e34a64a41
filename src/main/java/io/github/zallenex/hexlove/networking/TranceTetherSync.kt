package io.github.zallenex.hexlove.networking

import io.github.zallenex.hexlove.bond.TranceState
import io.github.zallenex.hexlove.networking.msg.MsgTranceTetherS2C
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Mob

/**
 * Pushes a tranced mob's tether state (holder entity id and anchor) to the
 * players near the mob. [heartbeat] re-sends it every [HEARTBEAT_INTERVAL]
 * ticks so players who come into range later catch up.
 */
object TranceTetherSync {

    private const val TRACK_RADIUS = 160.0
    /**
     * 160 blocks gives a squared limit of 25600, the same range HollowSync uses.
     */
    private const val TRACK_RADIUS_SQR = TRACK_RADIUS * TRACK_RADIUS

    private const val HEARTBEAT_INTERVAL = 4L

    /** Periodic refresh, staggered by mob id so a cluster of mobs doesn't
     *  send on the same tick. */
    fun heartbeat(mob: Mob, state: TranceState) {
        // Adding the mob id shifts each mob's phase: at game time 100, mob 8 gives 108 and sends,
        // while mob 7 gives 107 and waits.
        val serverTick = mob.level().gameTime + mob.id
        if (serverTick % HEARTBEAT_INTERVAL != 0L) return
        sync(mob, state)
    }

    /** Push current state to every in-range player; nothing is sent without a holder or an anchor. */
    fun sync(mob: Mob, state: TranceState) {
        val level = mob.level() as? ServerLevel ?: return
        // Resolve the server-side holder player and ship its entity id (or -1).
        // A holder who is offline or in another level counts as no holder.
        val holderPlayer = state.holder?.let { uuid ->
            val player = level.server.playerList.getPlayer(uuid)
            // Identity check: the holder must be in this exact level object.
            player?.takeIf { it.level() === level }
        }
        // With neither a holder nor an anchor this sends nothing, so clients learn the tether is
        // gone only through clear.
        if (holderPlayer == null && state.anchor == null) return
        val packet = MsgTranceTetherS2C(
            mobId = mob.id,
            targetEntityId = holderPlayer?.id ?: -1,
            anchor = state.anchor,
        )
        val audience = level.players().filter { it.distanceToSqr(mob) <= TRACK_RADIUS_SQR }
        if (audience.isEmpty()) return
        packet.sendToPlayers(audience)
    }

    /** Sends an empty tether (no holder, no anchor) for [mob] to in-range players. */
    fun clear(mob: Mob) {
        val level = mob.level() as? ServerLevel ?: return
        val audience = level.players().filter { it.distanceToSqr(mob) <= TRACK_RADIUS_SQR }
        if (audience.isEmpty()) return
        MsgTranceTetherS2C(
            mobId = mob.id,
            targetEntityId = -1,
            anchor = null,
        ).sendToPlayers(audience)
    }
}
