package io.github.zallenex.hexlove.compat

import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

/**
 * Reads the Spell Belt a player is wearing.
 *
 * The installed lookup is asked first; if it has none, the first Spell Belt in the
 * player's inventory counts instead.
 */
object AccessoryBeltAccess {

    private var lookup: ((Player) -> ItemStack)? = null

    /** Installs the lookup for a worn belt. */
    fun install(worn: (Player) -> ItemStack) {
        lookup = worn
    }

    /**
     * The Spell Belt currently worn, or an empty stack if there is none.
     *
     * Accessories first, inventory second.
     */
    fun wornBelt(player: Player): ItemStack {
        val fromAccessory = lookup?.invoke(player)
        // An empty stack from the lookup counts as no worn belt, so the inventory is searched just
        // as when no lookup is installed.
        if (fromAccessory != null && !fromAccessory.isEmpty) return fromAccessory
        val inventory = player.inventory
        // Slots are scanned in index order and the first match wins.
        for (i in 0 until inventory.containerSize) {
            val stack = inventory.getItem(i)
            // Only the item type is compared, so any Spell Belt stack counts whatever it holds.
            if (stack.`is`(HexloveItems.SPELL_BELT.value)) return stack
        }
        return ItemStack.EMPTY
    }
}
