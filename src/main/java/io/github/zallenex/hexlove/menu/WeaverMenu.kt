/*
 * Provides the container menu for a weaver block: three machine slots (core, input, shard), the 36
 * player inventory slots and 14 synced integer values. On the server the block entity serves as
 * the container, and WeaverData reads its values live on every access. On the client a blank
 * SimpleContainer and SimpleContainerData take those roles, and the data-slot sync fills them in.
 * Each machine slot decides whether it is editable from the synced phase, so slot locking follows
 * the machine state. Button clicks reach the block entity only on the server, and quickMoveStack
 * routes shift-clicked items by their kind.
 */
package io.github.zallenex.hexlove.menu

import io.github.zallenex.hexlove.block.entity.WeaverBlockEntity
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveMenus
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.MenuType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/**
 * weaver is null exactly when the menu was built by the client constructor, and the null-checks
 * below depend on this.
 */
class WeaverMenu private constructor(
    containerId: Int,
    private val playerInventory: Inventory,
    private val container: Container,
    private val data: ContainerData,
    private val weaver: WeaverBlockEntity?,
) : AbstractContainerMenu(HexloveMenus.WEAVER.value, containerId) {
    /**
     * Client-side constructor; every data value reads 0 until the server's data-slot sync arrives.
     */
    constructor(containerId: Int, playerInventory: Inventory) : this(
        containerId,
        playerInventory,
        SimpleContainer(MACHINE_SLOTS),
        SimpleContainerData(DATA_COUNT),
        null,
    )

    /**
     * Server-side constructor; the block entity is passed as the Container and also wrapped as the
     * live data source.
     */
    constructor(
        containerId: Int,
        playerInventory: Inventory,
        weaver: WeaverBlockEntity,
    ) : this(
        containerId,
        playerInventory,
        weaver,
        WeaverData(weaver),
        weaver,
    )

    /**
     * On the server the block entity's position is used directly. On the client, position data is
     * rebuilt only once DATA_POS_VALID is nonzero, so it is null before the first sync. For x =
     * -5, the sender gives low 0xFFFB and high 0xFFFF, and unpackCoordinate rejoins these to
     * 0xFFFFFFFB, which is -5.
     */
    val weaverPos: BlockPos?
        get() = weaver?.let { it.blockPos }
            ?: data.takeIf { it.get(DATA_POS_VALID) != 0 }
                ?.let {
                    BlockPos(
                        unpackCoordinate(it.get(DATA_POS_X_LOW), it.get(DATA_POS_X_HIGH)),
                        it.get(DATA_POS_Y),
                        unpackCoordinate(it.get(DATA_POS_Z_LOW), it.get(DATA_POS_Z_HIGH)),
                    )
                }

    /**
     * On the client these getters return the last synced values, not live machine state.
     */
    val instability: Int get() = data.get(DATA_INSTABILITY)
    val capacity: Int get() = data.get(DATA_CAPACITY)
    val reservoirSize: Int get() = data.get(DATA_RESERVOIR_SIZE)
    val phase: Int get() = data.get(DATA_PHASE)
    val stabilizers: Int get() = data.get(DATA_STABILIZERS)
    val weaveProgress: Int get() = data.get(DATA_WEAVE_PROGRESS)
    val feedbackCode: Int get() = data.get(DATA_FEEDBACK_CODE)
    val feedbackSerial: Int get() = data.get(DATA_FEEDBACK_SERIAL)

    init {
        // The lambdas read phase on every check, so the core and shard slots lock while weaving
        // and the input slot accepts or releases items only while idle.
        addSlot(CoreSlot(container, 0, CORE_X, CORE_Y) { phase != PHASE_WEAVING })
        addSlot(InputSlot(container, 1, INPUT_X, INPUT_Y) { phase == PHASE_IDLE })
        addSlot(ShardSlot(container, 2, SHARD_X, SHARD_Y) { phase != PHASE_WEAVING })

        // Main inventory indices 9..35 become menu slots 3..29 and hotbar indices 0..8 become
        // slots 30..38; these must match PLAYER_SLOT_START, HOTBAR_SLOT_START and SLOT_END.
        for (row in 0 until 3) {
            for (column in 0 until 9) {
                addSlot(Slot(playerInventory, column + row * 9 + 9, PLAYER_X + column * 18, PLAYER_Y + row * 18))
            }
        }
        for (column in 0 until 9) {
            addSlot(Slot(playerInventory, column, PLAYER_X + column * 18, HOTBAR_Y))
        }

        // Registers all DATA_COUNT values so changes returned by WeaverData.get are pushed to the
        // client.
        addDataSlots(data)
    }

    /**
     * A client menu with no block entity always stays open; on the server, validity is decided by
     * the weaver.
     */
    override fun stillValid(player: Player): Boolean =
        weaver?.isUsableBy(player) ?: true

    /**
     * Button ids 1 and 2 act only on the server and only when a block entity is attached; other
     * ids return false.
     */
    override fun clickMenuButton(player: Player, id: Int): Boolean {
        if (player !is ServerPlayer) {
            return false
        }
        val targetWeaver = weaver ?: return false
        return when (id) {
            BUTTON_INJECT_MODIFIER -> targetWeaver.injectModifier(player)
            BUTTON_BEGIN_WEAVE -> targetWeaver.beginWeave(player)
            else -> false
        }
    }

    /**
     * Takes the stack out of its source slot by mutating it in place. The function returns a copy
     * of the original stack if anything moved, and EMPTY if nothing moved or the slot cannot be
     * picked up.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        if (index !in slots.indices) {
            return ItemStack.EMPTY
        }
        val source = slots[index]
        if (!source.hasItem() || !source.mayPickup(player)) {
            return ItemStack.EMPTY
        }

        val stack = source.item
        val original = stack.copy()
        val moved = when {
            // Machine slots empty into the player slots, with reverse fill starting from the end
            // of the hotbar.
            index < MACHINE_SLOTS -> moveItemStackTo(stack, PLAYER_SLOT_START, SLOT_END, true)
            stack.`is`(Items.AMETHYST_SHARD) -> moveItemStackTo(stack, SHARD_SLOT, SHARD_SLOT + 1, false)
            stack.`is`(HexloveItems.WOVEN_SPELL.value) -> moveItemStackTo(stack, CORE_SLOT, CORE_SLOT + 1, false)
            // Soul thread goes into the core only if the core is empty; otherwise, for example
            // when the core holds a woven spell, it goes to the input slot.
            stack.`is`(HexloveItems.SOUL_THREAD.value) -> {
                val depositedToCore = !slots[CORE_SLOT].hasItem() &&
                    moveItemStackTo(stack, CORE_SLOT, CORE_SLOT + 1, false)
                depositedToCore || moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)
            }
            // Other items move from the main inventory to the hotbar or from the hotbar to the
            // main inventory.
            index in PLAYER_SLOT_START until HOTBAR_SLOT_START ->
                moveItemStackTo(stack, HOTBAR_SLOT_START, SLOT_END, false)
            else -> moveItemStackTo(stack, PLAYER_SLOT_START, HOTBAR_SLOT_START, false)
        }
        if (!moved) {
            return ItemStack.EMPTY
        }
        // A fully moved stack clears the source; a partial move only marks the slot changed.
        if (stack.isEmpty) {
            source.set(ItemStack.EMPTY)
        } else {
            source.setChanged()
        }
        return original
    }

    /**
     * Holds one soul thread or woven spell and locks both placing and taking when editable() is
     * false.
     */
    private class CoreSlot(
        container: Container,
        slot: Int,
        x: Int,
        y: Int,
        private val editable: () -> Boolean,
    ) : Slot(container, slot, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean =
            editable() && (stack.`is`(HexloveItems.SOUL_THREAD.value) || stack.`is`(HexloveItems.WOVEN_SPELL.value))

        override fun mayPickup(player: Player): Boolean =
            editable()

        override fun getMaxStackSize(): Int = 1
    }

    /**
     * Holds one soul thread and is editable only in the idle phase.
     */
    private class InputSlot(
        container: Container,
        slot: Int,
        x: Int,
        y: Int,
        private val editable: () -> Boolean,
    ) : Slot(container, slot, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean =
            editable() && stack.`is`(HexloveItems.SOUL_THREAD.value)

        override fun mayPickup(player: Player): Boolean =
            editable()

        override fun getMaxStackSize(): Int = 1
    }

    /**
     * Accepts amethyst shards and keeps the default slot stack limit.
     */
    private class ShardSlot(
        container: Container,
        slot: Int,
        x: Int,
        y: Int,
        private val editable: () -> Boolean,
    ) : Slot(container, slot, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean =
            editable() && stack.`is`(Items.AMETHYST_SHARD)

        override fun mayPickup(player: Player): Boolean =
            editable()
    }

    /**
     * Computes each value from the block entity on demand instead of caching it.
     */
    private class WeaverData(private val weaver: WeaverBlockEntity) : ContainerData {
        override fun get(index: Int): Int = when (index) {
            DATA_INSTABILITY -> weaver.instability().toInt()
            DATA_CAPACITY -> weaver.cap().toInt()
            DATA_RESERVOIR_SIZE -> weaver.reservoirCopy().size
            // Weaving takes priority over read mode when both report true.
            DATA_PHASE -> when {
                weaver.isWeaving() -> PHASE_WEAVING
                weaver.isInReadMode() -> PHASE_READ
                else -> PHASE_IDLE
            }
            DATA_STABILIZERS -> weaver.stabilizerCount()
            DATA_WEAVE_PROGRESS -> weaver.weaveProgressTicks()
            DATA_FEEDBACK_CODE -> weaver.feedbackCode()
            DATA_FEEDBACK_SERIAL -> weaver.feedbackSerial()
            // X and Z are sent as two 16-bit halves each
            DATA_POS_X_LOW -> weaver.blockPos.x and 0xFFFF
            DATA_POS_X_HIGH -> weaver.blockPos.x ushr 16
            DATA_POS_Y -> weaver.blockPos.y
            DATA_POS_Z_LOW -> weaver.blockPos.z and 0xFFFF
            DATA_POS_Z_HIGH -> weaver.blockPos.z ushr 16
            // Always 1 on the server, which tells the client that the position fields hold real
            // data rather than the initial zeros.
            DATA_POS_VALID -> 1
            else -> 0
        }

        /**
         * Writes are ignored, so synced values come only from the block entity.
         */
        override fun set(index: Int, value: Int) = Unit

        override fun getCount(): Int = DATA_COUNT
    }

    /**
     * Public index constants can be used outside this class, while the private DATA_ aliases are
     * used inside it. DATA_COUNT must equal the number of indices (0..13).
     */
    companion object {
        const val INSTABILITY_DATA = 0
        const val CAPACITY_DATA = 1
        const val RESERVOIR_SIZE_DATA = 2
        const val PHASE_DATA = 3
        const val STABILIZERS_DATA = 4
        const val WEAVE_PROGRESS_DATA = 5
        const val FEEDBACK_CODE_DATA = 6
        const val FEEDBACK_SERIAL_DATA = 7
        const val POS_X_LOW_DATA = 8
        const val POS_X_HIGH_DATA = 9
        const val POS_Y_DATA = 10
        const val POS_Z_LOW_DATA = 11
        const val POS_Z_HIGH_DATA = 12
        const val POS_VALID_DATA = 13

        private const val DATA_INSTABILITY = INSTABILITY_DATA
        private const val DATA_CAPACITY = CAPACITY_DATA
        private const val DATA_RESERVOIR_SIZE = RESERVOIR_SIZE_DATA
        private const val DATA_PHASE = PHASE_DATA
        private const val DATA_STABILIZERS = STABILIZERS_DATA
        private const val DATA_WEAVE_PROGRESS = WEAVE_PROGRESS_DATA
        private const val DATA_FEEDBACK_CODE = FEEDBACK_CODE_DATA
        private const val DATA_FEEDBACK_SERIAL = FEEDBACK_SERIAL_DATA
        private const val DATA_POS_X_LOW = POS_X_LOW_DATA
        private const val DATA_POS_X_HIGH = POS_X_HIGH_DATA
        private const val DATA_POS_Y = POS_Y_DATA
        private const val DATA_POS_Z_LOW = POS_Z_LOW_DATA
        private const val DATA_POS_Z_HIGH = POS_Z_HIGH_DATA
        private const val DATA_POS_VALID = POS_VALID_DATA

        private const val DATA_COUNT = 14

        const val CORE_X = 29
        const val CORE_Y = 45
        const val INPUT_X = 29
        const val INPUT_Y = 86
        const val SHARD_X = 213
        const val SHARD_Y = 45

        const val PLAYER_X = 47
        const val PLAYER_Y = 154
        const val HOTBAR_Y = 212

        private const val PHASE_IDLE = 0
        private const val PHASE_READ = 1
        private const val PHASE_WEAVING = 2

        private const val BUTTON_INJECT_MODIFIER = 1
        private const val BUTTON_BEGIN_WEAVE = 2

        /**
         * Menu slot layout: the machine slots are 0..2, the main inventory is 3..29, the hotbar is
         * 30..38, and SLOT_END is exclusive.
         */
        private const val CORE_SLOT = 0
        private const val INPUT_SLOT = 1
        private const val SHARD_SLOT = 2
        private const val MACHINE_SLOTS = 3
        private const val PLAYER_SLOT_START = 3
        private const val HOTBAR_SLOT_START = 30
        private const val SLOT_END = 39

        /**
         * Masks both halves to 16 bits so that a sign-extended low value cannot overwrite the high
         * bits.
         */
        private fun unpackCoordinate(low: Int, high: Int): Int =
            ((high and 0xFFFF) shl 16) or (low and 0xFFFF)
    }
}
