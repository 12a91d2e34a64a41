package io.github.zallenex.hexlove.compat

import io.github.zallenex.hexlove.Hexlove
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

/**
 * Reads the Accessory Infuser a player is wearing.
 *
 * Same shape as [AccessoryRingAccess]. Without an installed lookup there is no
 * infuser at all; the inventory is not searched.
 */
object AccessoryInfuserAccess {

    private var lookup: ((Player) -> ItemStack)? = null

    /** Installs the lookup for a worn infuser. */
    fun install(worn: (Player) -> ItemStack) {
        lookup = worn
    }

    /**
     * The worn Accessory Infuser, or an empty stack.
     *
     * A failing lookup is logged and dropped rather than thrown, so later reads
     * return an empty stack straight away.
     */
    fun wornInfuser(player: Player): ItemStack {
        val worn = lookup ?: return ItemStack.EMPTY
        // An empty result and a missing lookup both give ItemStack.EMPTY, so callers need only
        // test isEmpty.
        return runCatching { worn(player).takeUnless { it.isEmpty } ?: ItemStack.EMPTY }
            .getOrElse { t ->
                lookup = null
                // The lookup is cleared before logging, so this error is logged once and later
                // calls take the early return.
                Hexlove.LOGGER.error("Accessory Infuser bridge failed; falling back to inventory only", t)
                ItemStack.EMPTY
            }
    }
}
