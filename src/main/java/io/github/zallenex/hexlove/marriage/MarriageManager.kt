package io.github.zallenex.hexlove.marriage

import io.github.zallenex.hexlove.world.MarriageRecord
import net.minecraft.server.MinecraftServer
import java.util.UUID
import java.util.WeakHashMap

/** Marriages between players, kept per server. */
object MarriageManager {
    private val records = WeakHashMap<MinecraftServer, MutableList<MarriageRecord>>()

    /** Whether [player] is a partner in an active marriage on [server]. */
    fun isActive(server: MinecraftServer, player: UUID): Boolean =
        records[server].orEmpty().any { it.active && it.contains(player) }
}
