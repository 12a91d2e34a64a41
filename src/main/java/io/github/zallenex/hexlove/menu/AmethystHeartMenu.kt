/*
 * Menu for the amethyst heart block, with a core slot, an output-only mouth slot, the player's
 * inventory and hotbar, and one synced progress value. The server constructor uses the block
 * entity itself as the container and reads progress from it through HeartData. The client
 * constructor starts from an empty two-slot container and zeroed data, which the standard menu
 * sync then fills in. Taking items out of the core slot, by hand or by shift-click, awards the
 * heart's harvest to the player.
 */
package io.github.zallenex.hexlove.menu

import at.petrak.hexcasting.common.lib.HexItems
import io.github.zallenex.hexlove.block.entity.AmethystHeartBlockEntity
import io.github.zallenex.hexlove.registry.HexloveMenus
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

class AmethystHeartMenu private constructor(
    containerId: Int,
    private val playerInventory: Inventory,
    private val heartContainer: Container,
    private val data: ContainerData,
    private val heart: AmethystHeartBlockEntity?,
) : AbstractContainerMenu(HexloveMenus.AMETHYST_HEART.value, containerId) {
    /**
     * Client side has no block entity, so stillValid always passes and the core slot awards
     * nothing.
     */
    constructor(containerId: Int, playerInventory: Inventory) : this(
        containerId,
        playerInventory,
        SimpleContainer(2),
        SimpleContainerData(DATA_COUNT),
        null,
    )

    constructor(containerId: Int, playerInventory: Inventory, heart: AmethystHeartBlockEntity) : this(
        containerId,
        playerInventory,
        heart,
        HeartData(heart),
        heart,
    )

    init {
        // Both constructors must supply exactly two item slots and DATA_COUNT data values, since
        // menu slot indices 0 and 1 depend on this.
        checkContainerSize(heartContainer, 2)
        checkContainerDataCount(data, DATA_COUNT)
        addSlot(CoreSlot(heartContainer, 0, 51, 50, heart))
        addSlot(MouthSlot(heartContainer, 1, 51, 85))
        // Main inventory indices start at 9; for example, row 1, column 2 is index 20, drawn at
        // (44, 144). Hotbar indices 0 to 8 sit below them at y 184.
        for (row in 0 until 3) for (column in 0 until 9) {
            addSlot(Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 126 + row * 18))
        }
        for (column in 0 until 9) addSlot(Slot(playerInventory, column, 8 + column * 18, 184))
        addDataSlots(data)
    }

    val progressPermille: Int
        get() = data.get(PROGRESS_DATA).coerceIn(0, 1000)

    /**
     * True only when progress is at 1000 and the core holds a full stack of amethyst dust.
     */
    val isOverflowing: Boolean
        get() {
            if (progressPermille < 1000L) return false
            val stack = getSlot(0).item
            return stack.`is`(HexItems.AMETHYST_DUST) && stack.count >= HexItems.AMETHYST_DUST.maxStackSize
        }

    override fun stillValid(player: Player): Boolean = heart?.isUsableBy(player) ?: true

    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        if (index !in slots.indices) return ItemStack.EMPTY
        val slot = slots[index]
        if (!slot.hasItem()) return ItemStack.EMPTY
        val stack = slot.item
        val original = stack.copy()
        val moved = if (index < 2) {
            moveItemStackTo(stack, 2, slots.size, true)
        } else {
            // Player slots only feed the core, and only with items the heart accepts, so the mouth
            // slot never receives shift-clicked items.
            AmethystHeartBlockEntity.accepts(stack) && moveItemStackTo(stack, 0, 1, false)
        }
        if (!moved) return ItemStack.EMPTY
        if (stack.isEmpty) slot.setByPlayer(ItemStack.EMPTY) else slot.setChanged()
        // Returning an empty stack when nothing moved tells the caller to stop repeating the quick
        // move.
        if (stack.count == original.count) return ItemStack.EMPTY
        slot.onTake(player, stack)
        return original
    }

    private class CoreSlot(
        container: Container,
        index: Int,
        x: Int,
        y: Int,
        private val heart: AmethystHeartBlockEntity?,
    ) : Slot(container, index, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean = AmethystHeartBlockEntity.accepts(stack)

        override fun onTake(player: Player, stack: ItemStack) {
            super.onTake(player, stack)
            heart?.awardHarvest(player)
        }
    }

    private class MouthSlot(container: Container, index: Int, x: Int, y: Int) : Slot(container, index, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean = false
    }

    private class HeartData(private val heart: AmethystHeartBlockEntity) : ContainerData {
        /**
         * Every index other than PROGRESS_DATA reads as 0, and set ignores writes because the
         * values come from the block entity.
         */
        override fun get(index: Int): Int = if (index == PROGRESS_DATA) heart.progressPermille() else 0
        override fun set(index: Int, value: Int) = Unit
        override fun getCount(): Int = DATA_COUNT
    }

    companion object {
        private const val PROGRESS_DATA = 0
        private const val DATA_COUNT = 1
    }
}
