package io.github.zallenex.hexlove.compat

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * Reads the rings a player is wearing through the installed lookup.
 *
 * Writing back is [EquippedRing.markChanged], which runs the update the lookup
 * supplied with the ring.
 */
object AccessoryRingAccess {

    /** The installed lookup; null until one is installed. */
    private var lookup: ((ServerPlayer) -> List<EquippedRing>)? = null

    /** Installs the lookup for worn rings. */
    fun install(equippedRings: (ServerPlayer) -> List<EquippedRing>) {
        // A later install replaces the earlier lookup; only one source is ever consulted.
        lookup = equippedRings
    }

    /**
     * Every ring the lookup reports for the player. Empty when there are none or
     * no lookup is installed.
     */
    fun equippedRings(player: ServerPlayer): List<EquippedRing> =
        lookup?.invoke(player) ?: emptyList()

    /**
     * A worn ring, and the callback to report that it has changed.
     */
    class EquippedRing(val stack: ItemStack, private val update: () -> Unit) {
        // Call this after changing stack so the supplied update can write the change back to the
        // wearer.
        fun markChanged() = update()
    }
}
