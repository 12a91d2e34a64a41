package io.github.zallenex.hexlove.networking

import io.github.zallenex.hexlove.networking.msg.MsgMoltenTrailS2C
import io.github.zallenex.hexlove.spell.cast.MoltenTrail
import net.minecraft.server.MinecraftServer

/**
 * Pushes newly added molten-trail puddles to the players in the same dimension.
 * Every [PUSH_INTERVAL_TICKS] ticks the per-dimension set of puddles added since
 * the last drain is taken from [MoltenTrail] and sent as a delta
 * ([MsgMoltenTrailS2C] with the full-sync flag off), with each entry marked as
 * the receiving player's own when they cast it.
 */
object MoltenTrailSync {

    // Drain pending adds once every 4 server ticks (~5 Hz).
    private const val PUSH_INTERVAL_TICKS: Long = 4L

    fun tick(server: MinecraftServer) {
        val now = server.overworld().gameTime
        // Timed from overworld game time, so every dimension drains on the same tick.
        if (now % PUSH_INTERVAL_TICKS != 0L) return
        for (level in server.allLevels) {
            val key = level.dimension()
            val added = MoltenTrail.drainAddedFor(key)
            if (added.isEmpty()) continue
            val players = level.players()
            // The adds were already drained above, so a level with no players loses them rather
            // than keeping them for later.
            if (players.isEmpty()) continue
            for (player in players) {
                val myUuid = player.uuid
                // Entries are rebuilt per player because the mine flag depends on who receives
                // them.
                val entries = added.map { p ->
                    MsgMoltenTrailS2C.PuddleEntry(
                        id = p.id,
                        x = p.x,
                        y = p.y,
                        z = p.z,
                        radius = p.radius.toFloat(),
                        mine = p.casterId == myUuid,
                    )
                }
                MsgMoltenTrailS2C(entries, false).sendToPlayer(player)
            }
        }
    }
}
