/*
 * Builds the altar menu: two one-item ring slots backed by the altar, or a two-slot placeholder on
 * the client, then 27 main-inventory slots and 9 hotbar slots. With an altar, a ring set into a
 * ring slot goes to altar.offer with the menu's player instead of being stored directly.
 * quickMoveStack sends ring items into the player slots and moves single items from the player
 * slots into the first empty ring slot that accepts them.
 */
package io.github.zallenex.hexlove.menu

import io.github.zallenex.hexlove.block.entity.VowAltarBlockEntity
import io.github.zallenex.hexlove.registry.HexloveMenus
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/** The altar's two ring slots (0, 1) followed by the player inventory. */
class VowAltarMenu private constructor(
    containerId: Int,
    playerInventory: Inventory,
    private val container: Container,
    private val altar: VowAltarBlockEntity?,
) : AbstractContainerMenu(HexloveMenus.VOW_ALTAR.value, containerId) {
    /** Client side: a placeholder container filled by sync. */
    constructor(containerId: Int, playerInventory: Inventory) : this(containerId, playerInventory, SimpleContainer(2), null)

    constructor(containerId: Int, playerInventory: Inventory, altar: VowAltarBlockEntity) :
        this(containerId, playerInventory, altar, altar)

    init {
        checkContainerSize(container, 2)
        // The ring slots sit at x 62 and 98.
        for (i in 0 until 2) addSlot(RingSlot(container, i, 62 + i * 36, 35, altar, playerInventory.player))
        for (row in 0 until 3) for (column in 0 until 9) {
            // Inventory indices 9 to 35 become menu slots 2 to 28, and the hotbar's 0 to 8 follow
            // as menu slots 29 to 37.
            addSlot(Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18))
        }
        for (column in 0 until 9) addSlot(Slot(playerInventory, column, 8 + column * 18, 142))
    }

    /**
     * The client menu has no altar and stays valid; on the server the result comes from the
     * altar's m_6542_.
     */
    override fun stillValid(player: Player): Boolean = altar?.m_6542_(player) ?: true

    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        val slot = slots.getOrNull(index)?.takeIf { it.hasItem() } ?: return ItemStack.EMPTY
        val stack = slot.item
        val original = stack.copy()
        // From a ring slot, the stack is tried in the player slots starting from the last, since
        // the flag is true. Into the rings only one item is split off, so the rest of a larger
        // stack stays behind.
        val moved = if (index < 2) moveItemStackTo(stack, 2, slots.size, true)
        else slots.take(2).firstOrNull { !it.hasItem() && it.mayPlace(stack) }?.apply { setByPlayer(stack.split(1)) } != null
        if (!moved) return ItemStack.EMPTY
        // An emptied source slot is cleared; otherwise the reduced stack stays and the slot is
        // marked changed.
        if (stack.isEmpty) slot.setByPlayer(ItemStack.EMPTY) else slot.setChanged()
        return original
    }

    /** A ring laid in through the menu is offered by the menu's player. */
    private class RingSlot(
        container: Container,
        index: Int,
        x: Int,
        y: Int,
        private val altar: VowAltarBlockEntity?,
        private val player: Player,
    ) : Slot(container, index, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean = container.canPlaceItem(containerSlot, stack)
        override fun getMaxStackSize(): Int = 1
        override fun set(stack: ItemStack) {
            if (altar == null) super.set(stack) else altar.offer(containerSlot, stack, player)
        }
    }
}
