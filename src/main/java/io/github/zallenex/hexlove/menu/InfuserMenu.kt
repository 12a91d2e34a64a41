package io.github.zallenex.hexlove.menu

import io.github.zallenex.hexlove.item.InfuserData
import io.github.zallenex.hexlove.item.InfuserTier
import io.github.zallenex.hexlove.registry.HexloveMenus
import io.github.zallenex.hexlove.soul.LaudanumBank
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.MenuType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/**
 * Shared by the two infuser tiers, which differ in the number of fuel slots
 * and in where those slots sit on the GUI.
 *
 * The client constructor uses a plain [SimpleContainer]; the server one wraps
 * the live infuser stack so the contents are written back on every change.
 */
class InfuserMenu private constructor(
    containerId: Int,
    private val playerInventory: Inventory,
    val tier: InfuserTier,
    private val infuser: ItemStack,
    private val container: Container,
    private val data: ContainerData,
) : AbstractContainerMenu(typeFor(tier), containerId) {
    /** Client flavour: never holds a live stack, so the lock is a no-op. */
    constructor(containerId: Int, playerInventory: Inventory, tier: InfuserTier) : this(
        containerId,
        playerInventory,
        tier,
        ItemStack.EMPTY,
        SimpleContainer(tier.slots),
        SimpleContainerData(InfuserMenu.DATA_COUNT),
    )

    /** Server flavour; [infuser] is the live stack the setup was read from and written back to. */
    constructor(containerId: Int, playerInventory: Inventory, infuser: ItemStack, tier: InfuserTier) : this(
        containerId,
        playerInventory,
        tier,
        infuser,
        PersistentInfuser(infuser, tier.slots, playerInventory.player),
        LiveFlask(infuser),
    )

    init {
        // Fuel slots take indices 0 until tier.slots, then 27 inventory slots, then 9 hotbar
        // slots. quickMoveStack depends on this order.
        slotPositions(tier).forEachIndexed { index, (x, y) ->
            addSlot(FuelSlot(container, index, x, y))
        }
        val playerTop = playerY(tier)
        for (row in 0 until 3) for (column in 0 until 9) {
            addSlot(LockedSlot(playerInventory, column + row * 9 + 9, PLAYER_X + column * 18, playerTop + row * 18, infuser))
        }
        for (column in 0 until 9) {
            addSlot(LockedSlot(playerInventory, column, PLAYER_X + column * 18, hotbarY(tier), infuser))
        }
        addDataSlots(data)
    }

    /** Flask fill, in permille. */
    val flaskPermille: Int
        get() = data[DATA_FLASK]

    /** Reserve units synced from the infuser. */
    val reserveUnits: Int
        get() = data[DATA_RESERVE]

    /**
     * The menu is never closed for distance or a missing block.
     */
    override fun stillValid(player: Player): Boolean = true

    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        val slot = slots.getOrNull(index) ?: return ItemStack.EMPTY
        if (!slot.hasItem()) return ItemStack.EMPTY
        // An identity check, so the open infuser stack itself is never shift-moved, while equal
        // copies still are.
        if (slot.item === infuser) return ItemStack.EMPTY
        val original = slot.item.copy()
        if (index < tier.slots) {
            if (!moveItemStackTo(slot.item, tier.slots, slots.size, true)) return ItemStack.EMPTY
        } else {
            // Player items go only to fuel slots, and only if the infuser accepts them.
            if (!InfuserData.accepts(slot.item)) return ItemStack.EMPTY
            if (!moveItemStackTo(slot.item, 0, tier.slots, false)) return ItemStack.EMPTY
        }
        if (slot.item.isEmpty) slot.setByPlayer(ItemStack.EMPTY) else slot.setChanged()
        return original
    }

    private class FuelSlot(container: Container, index: Int, x: Int, y: Int) : Slot(container, index, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean = InfuserData.accepts(stack)
    }

    /** An inventory slot from which the open infuser stack itself cannot be picked up. */
    private class LockedSlot(
        container: Container,
        index: Int,
        x: Int,
        y: Int,
        private val locked: ItemStack,
    ) : Slot(container, index, x, y) {
        /**
         * With an empty lock (client flavour) everything can be picked up. Otherwise only the
         * exact locked instance is held.
         */
        override fun mayPickup(player: Player): Boolean =
            locked.isEmpty || item !== locked
    }

    /**
     * Container backed by the infuser stack: every change is written back to
     * the stack, then laudanum is topped up and the slots are reloaded if the
     * flask changed.
     */
    private class PersistentInfuser(
        private val infuser: ItemStack,
        slots: Int,
        private val owner: Player,
    ) : SimpleContainer(slots) {
        /**
         * Set while reloading, because setItem calls setChanged and would otherwise write
         * half-loaded contents back to the stack.
         */
        private var syncing = false

        init {
            reload()
        }

        private fun reload() {
            syncing = true
            try {
                val saved = InfuserData.contents(infuser)
                for (index in 0 until containerSize) {
                    // Saved entries past the end of the list become EMPTY, so stale items are
                    // cleared.
                    setItem(index, saved.getOrElse(index) { ItemStack.EMPTY })
                }
            } finally {
                syncing = false
            }
        }

        override fun setChanged() {
            super.setChanged()
            // A stack that has become empty is never written to.
            if (syncing || infuser.isEmpty) return
            syncing = true
            try {
                InfuserData.writeContents(infuser, Array(containerSize) { getItem(it) })
            } finally {
                syncing = false
            }
            // The write happens before the top-up, so the bank sees the current slots. If the
            // flask changed, the slots are reloaded from the stack. That reload does not recurse,
            // because syncing is set during it.
            val before = InfuserData.flask(infuser)
            LaudanumBank.topUpAudibly(owner, infuser)
            if (InfuserData.flask(infuser) != before) reload()
        }
    }

    /** Server-side container data, read live from the infuser stack. */
    private class LiveFlask(private val infuser: ItemStack) : ContainerData {
        override fun get(index: Int): Int = when (index) {
            // Read live from the stack on each sync, so changes made by the top-up reach the
            // client. Writes are ignored.
            DATA_FLASK -> InfuserData.flask(infuser)
            DATA_RESERVE -> InfuserData.reserveUnits(infuser)
            else -> 0
        }

        override fun set(index: Int, value: Int) = Unit

        override fun getCount(): Int = DATA_COUNT
    }

    companion object {
        const val DATA_FLASK = 0
        const val DATA_RESERVE = 1
        /**
         * Must cover every DATA_ index above; both constructors size their data from it.
         */
        private const val DATA_COUNT = 2

        /** Left edge of the player inventory slots. */
        const val PLAYER_X = 8

        private fun typeFor(tier: InfuserTier): MenuType<InfuserMenu> = when (tier) {
            InfuserTier.BRASS -> HexloveMenus.BRASS_INFUSER.value
            InfuserTier.CRYSTALLIZED -> HexloveMenus.CRYSTALLIZED_INFUSER.value
        }

        /** Fuel slot coordinates for each tier. */
        fun slotPositions(tier: InfuserTier): Array<Pair<Int, Int>> = when (tier) {
            // The pair count must equal tier.slots: brass 2, crystallized 4. One slot is added per
            // pair, indexing a container of tier.slots.
            InfuserTier.BRASS -> arrayOf(22 to 28, 22 to 50)
            InfuserTier.CRYSTALLIZED -> arrayOf(17 to 18, 17 to 36, 17 to 54, 17 to 72)
        }

        fun guiHeight(tier: InfuserTier): Int = when (tier) {
            InfuserTier.BRASS -> 166
            // 18 px taller for the crystallized tier, matching its playerY offset (102 - 84).
            InfuserTier.CRYSTALLIZED -> 184
        }

        fun playerY(tier: InfuserTier): Int = when (tier) {
            InfuserTier.BRASS -> 84
            InfuserTier.CRYSTALLIZED -> 102
        }

        /**
         * 3 rows * 18 = 54, plus a 4 px gap. Brass: 84 + 58 = 142. Crystallized: 102 + 58 = 160.
         */
        fun hotbarY(tier: InfuserTier): Int = playerY(tier) + 58

        fun flaskX(tier: InfuserTier): Int = when (tier) {
            InfuserTier.BRASS -> 128
            InfuserTier.CRYSTALLIZED -> 124
        }

        fun flaskWidth(tier: InfuserTier): Int = when (tier) {
            InfuserTier.BRASS -> 22
            InfuserTier.CRYSTALLIZED -> 28
        }

        fun flaskTop(tier: InfuserTier): Int = when (tier) {
            InfuserTier.BRASS -> 26
            InfuserTier.CRYSTALLIZED -> 19
        }

        /**
         * The flask spans flaskTop to flaskBottom: brass 47 px, crystallized 74 px.
         */
        fun flaskBottom(tier: InfuserTier): Int = when (tier) {
            InfuserTier.BRASS -> 73
            InfuserTier.CRYSTALLIZED -> 93
        }
    }
}
