/*
 * Holds at most one installed lookup and asks it whether a player carries a given entity. Until
 * install runs, isCarriedBy always answers false. A later install replaces the earlier lookup.
 */
package io.github.zallenex.hexlove.compat

import net.minecraft.server.level.ServerPlayer
import java.util.UUID

/**
 * Tells whether a player is carrying an entity, through the lookup a carrying mod's compat
 * installs. Without one nothing is ever carried.
 */
object CarriedEntityAccess {

    private var lookup: ((ServerPlayer, UUID) -> Boolean)? = null

    /** Installs the lookup for a carried entity. */
    fun install(isCarriedBy: (ServerPlayer, UUID) -> Boolean) {
        lookup = isCarriedBy
    }

    fun isCarriedBy(player: ServerPlayer, target: UUID): Boolean = lookup?.invoke(player, target) ?: false
}
