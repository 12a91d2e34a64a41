/*
 * Runs the vivisector's container menu, which joins three machine slots (fuel, jar, thread), the
 * player's 27 inventory and 9 hotbar slots, and 29 integer data slots that carry machine state to
 * the client. On the server the block entity is both the container and, through VivisectorData,
 * the live source of every data value, with 64-bit masks, the seed and the colour split into
 * 16-bit words. On the client the menu starts from an empty SimpleContainer and
 * SimpleContainerData that synchronization fills, and the public getters join and clamp those
 * words again. Button clicks and shift-clicks reach the block entity only when one is present.
 */
package io.github.zallenex.hexlove.menu

import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.registry.HexloveMenus
import io.github.zallenex.hexlove.soul.ProjectileTheme
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.Container
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/**
 * The vivisector is null in client-built menus, so every use of it below must handle null.
 */
class VivisectorMenu private constructor(
    containerId: Int,
    private val playerInventory: Inventory,
    private val container: Container,
    private val data: ContainerData,
    private val vivisector: VivisectorBlockEntity?,
) : AbstractContainerMenu(HexloveMenus.VIVISECTOR.value, containerId) {

    /**
     * Client-side menu: three empty slots and zeroed data until the server syncs real values.
     */
    constructor(containerId: Int, playerInventory: Inventory) : this(
        containerId,
        playerInventory,
        SimpleContainer(3),
        SimpleContainerData(DATA_COUNT),
        null,
    )

    /**
     * Server-side menu: the block entity is the three-slot container, and VivisectorData reads it
     * live.
     */
    constructor(
        containerId: Int,
        playerInventory: Inventory,
        vivisector: VivisectorBlockEntity,
    ) : this(
        containerId,
        playerInventory,
        vivisector,
        VivisectorData(vivisector),
        vivisector,
    )

    init {
        // These checks fail at construction if the container or data is smaller than the indices
        // used below.
        checkContainerSize(container, 3)
        checkContainerDataCount(data, DATA_COUNT)
        // Machine slots must stay menu indices 0 to 2, because quickMoveStack treats index < 3 as
        // a machine slot.
        addSlot(FuelSlot(container, 0, 24, 116))
        addSlot(JarSlot(container, 1, 234, 30))
        addSlot(ThreadSlot(container, 2, 234, 118))
        // The offset of 9 skips the hotbar, so row 1, column 2 maps to inventory slot 20 at x 93,
        // y 176; these become menu slots 3 to 29.
        for (row in 0..2) {
            for (column in 0..8) {
                addSlot(Slot(playerInventory, column + row * 9 + 9, 57 + column * 18, 158 + row * 18))
            }
        }
        // Hotbar slots 0 to 8 become menu slots 30 to 38.
        for (column in 0..8) {
            addSlot(Slot(playerInventory, column, 57 + column * 18, 216))
        }
        addDataSlots(data)
    }

    /**
     * Clamping keeps unsynced or unexpected values in range, so a zero grid size reads as 3 and
     * zero total waves read as 4.
     */
    val burnPermille: Int get() = data.get(BURN_DATA).coerceIn(0, 1000)
    val phaseOrdinal: Int get() = data.get(PHASE_DATA).coerceAtLeast(0)
    val gridSize: Int get() = data.get(GRID_SIZE_DATA).coerceIn(3, 7)
    val touchShapeOrdinal: Int get() = data.get(TOUCH_SHAPE_DATA).coerceAtLeast(0)
    val abortReasonOrdinal: Int get() = data.get(ABORT_DATA).coerceAtLeast(0)
    val integrity: Int get() = data.get(INTEGRITY_DATA).coerceIn(0, 100)
    val currentWave: Int get() = data.get(WAVE_DATA).coerceAtLeast(0)
    val totalWaves: Int get() = data.get(TOTAL_WAVES_DATA).coerceIn(4, 8)
    /**
     * An ordinal outside the enum falls back to ARCANE.
     */
    val projectileTheme: ProjectileTheme get() {
        val values = ProjectileTheme.entries
        val ordinal = data.get(PROJECTILE_THEME_DATA)
        return if (ordinal in values.indices) values[ordinal] else ProjectileTheme.ARCANE
    }
    /**
     * Joins 16 low bits and 8 high bits into a 24-bit value, so a high word of 0x12 and a low word
     * of 0x3456 give 0x123456.
     */
    val donorColour: Int get() = (data.get(DONOR_COLOUR_LOW_DATA) and 0xFFFF) or ((data.get(DONOR_COLOUR_HIGH_DATA) and 0xFF) shl 16)
    val jarWaitTicks: Int get() = data.get(JAR_WAIT_DATA).coerceIn(0, 300)
    val calculationTicksRemaining: Int get() = data.get(CALCULATION_REMAINING_DATA).coerceAtLeast(0)
    val calculationTotalTicks: Int get() = data.get(CALCULATION_TOTAL_DATA).coerceAtLeast(0)
    val automaticClicksRemaining: Int get() = data.get(AUTOMATIC_CLICKS_DATA).coerceIn(0, 4)
    val hasTether: Boolean get() = data.get(TETHER_ID_DATA) != 0
    val unstableProcedure: Boolean get() = data.get(PROCEDURE_FLAGS_DATA) and UNSTABLE_FLAG != 0
    val skeletonDonor: Boolean get() = data.get(PROCEDURE_FLAGS_DATA) and SKELETON_DONOR_FLAG != 0
    val witchDonor: Boolean get() = data.get(PROCEDURE_FLAGS_DATA) and WITCH_DONOR_FLAG != 0
    /**
     * Masking each word after toLong strips sign extension; a top word of 0x8000 sets bit 63 and
     * yields a negative seed.
     */
    val procedureSeed: Long get() {
        val w0 = data.get(SEED_WORD_0_DATA).toLong() and 0xFFFF
        val w1 = data.get(SEED_WORD_1_DATA).toLong() and 0xFFFF
        val w2 = data.get(SEED_WORD_2_DATA).toLong() and 0xFFFF
        val w3 = data.get(SEED_WORD_3_DATA).toLong() and 0xFFFF
        return w0 or (w1 shl 16) or (w2 shl 32) or (w3 shl 48)
    }
    /**
     * Null on the client, where no block entity is attached.
     */
    val vivisectorPos: BlockPos? get() = vivisector?.blockPos
    val gridBits: Long get() = readMask(GRID_LOW_DATA, GRID_HIGH_DATA)
    val jammedBits: Long get() = readMask(JAMMED_LOW_DATA, JAMMED_HIGH_DATA)

    // Reassembles a 64-bit mask from its four 16-bit data slots.
    private fun readMask(loIdx: Int, hiIdx: Int): Long {
        val lo = data.get(loIdx).toLong() and 0xFFFF
        val hi = data.get(hiIdx).toLong() and 0xFFFF
        // Any loIdx other than GRID_LOW_DATA selects the jammed upper words, so only the grid and
        // jammed pairs give correct masks.
        val upperLoIndex = if (loIdx == GRID_LOW_DATA) GRID_UPPER_LOW_DATA else JAMMED_UPPER_LOW_DATA
        val upperHiIndex = if (loIdx == GRID_LOW_DATA) GRID_UPPER_HIGH_DATA else JAMMED_UPPER_HIGH_DATA
        val upperLo = data.get(upperLoIndex).toLong() and 0xFFFF
        val upperHi = data.get(upperHiIndex).toLong() and 0xFFFF
        return lo or (hi shl 16) or (upperLo shl 32) or (upperHi shl 48)
    }

    /**
     * A client menu with no block entity always counts as valid.
     */
    override fun stillValid(player: Player): Boolean = vivisector?.isUsableBy(player) ?: true

    /**
     * Transplant runs only on a ServerLevel with a block entity, and unknown ids return false.
     */
    override fun clickMenuButton(player: Player, id: Int): Boolean {
        when (id) {
            TRANSPLANT_BUTTON -> {
                val level = player.level()
                return vivisector != null && level is ServerLevel && vivisector.transplant(level)
            }
            CALCULATION_BUTTON -> {
                // Returns false when no block entity is attached.
                return vivisector?.startCalculation() ?: false
            }
        }
        return false
    }

    /**
     * Machine items move to the player slots starting from the end, so the hotbar fills first;
     * player items go only to a fuel or jar slot that accepts them.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        if (index !in slots.indices) return ItemStack.EMPTY
        val slot = slots[index]
        if (!slot.hasItem()) return ItemStack.EMPTY
        val stack = slot.item
        // The copy is taken first because moveItemStackTo shrinks the stack in place.
        val original = stack.copy()
        val moved = if (index < 3) {
            moveItemStackTo(stack, 3, slots.size, true)
        } else {
            movePickBySlot(stack)
        }
        if (!moved) return ItemStack.EMPTY
        if (stack.isEmpty) {
            slot.setByPlayer(ItemStack.EMPTY)
        } else {
            slot.setChanged()
        }
        // Returning EMPTY when the count did not change reports that nothing moved.
        if (stack.count == original.count) return ItemStack.EMPTY
        slot.onTake(player, stack)
        return original
    }

    // Shift-clicked player items only go into the fuel or jar slot that accepts them.
    private fun movePickBySlot(stack: ItemStack): Boolean {
        // Fuel is tried before jar, and the thread slot at index 2 is never filled by shift-click.
        for (target in intArrayOf(0, 1)) {
            if (VivisectorBlockEntity.accepts(target, stack) && moveItemStackTo(stack, target, target + 1, false)) {
                return true
            }
        }
        return false
    }

    /**
     * Each machine slot uses the same accepts rule as shift-click, keyed by its container index.
     */
    private class FuelSlot(container: Container, index: Int, x: Int, y: Int) : Slot(container, index, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean = VivisectorBlockEntity.accepts(containerSlot, stack)
    }

    private class JarSlot(container: Container, index: Int, x: Int, y: Int) : Slot(container, index, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean = VivisectorBlockEntity.accepts(containerSlot, stack)
    }

    private class ThreadSlot(container: Container, index: Int, x: Int, y: Int) : Slot(container, index, x, y) {
        override fun mayPlace(stack: ItemStack): Boolean = VivisectorBlockEntity.accepts(containerSlot, stack)
    }

    /**
     * Computes each value on request from the block entity's current state, so synced values track
     * the machine without extra bookkeeping.
     */
    private class VivisectorData(private val vivisector: VivisectorBlockEntity) : ContainerData {
        override fun get(index: Int): Int = when (index) {
            BURN_DATA -> vivisector.burn()
            PHASE_DATA -> vivisector.phase().ordinal
            INTEGRITY_DATA -> vivisector.integrity()
            // With grid bits 0x0001000200030004, slot 3 holds 0x0004, slot 4 holds 0x0003, slot 12
            // holds 0x0002 and slot 13 holds 0x0001.
            GRID_LOW_DATA -> (vivisector.gridBits() and 0xFFFF).toInt()
            GRID_HIGH_DATA -> ((vivisector.gridBits() ushr 16) and 0xFFFF).toInt()
            JAMMED_LOW_DATA -> (vivisector.jammedBits() and 0xFFFF).toInt()
            JAMMED_HIGH_DATA -> ((vivisector.jammedBits() ushr 16) and 0xFFFF).toInt()
            WAVE_DATA -> vivisector.currentWave()
            ABORT_DATA -> vivisector.abortReason().ordinal
            TOUCH_SHAPE_DATA -> vivisector.touchShape().ordinal
            GRID_SIZE_DATA -> vivisector.gridSize()
            // Only whether a mob is tethered is synced, as 1 or 0.
            TETHER_ID_DATA -> if (vivisector.tetheredMob() != null) 1 else 0
            GRID_UPPER_LOW_DATA -> ((vivisector.gridBits() ushr 32) and 0xFFFF).toInt()
            GRID_UPPER_HIGH_DATA -> ((vivisector.gridBits() ushr 48) and 0xFFFF).toInt()
            JAMMED_UPPER_LOW_DATA -> ((vivisector.jammedBits() ushr 32) and 0xFFFF).toInt()
            JAMMED_UPPER_HIGH_DATA -> ((vivisector.jammedBits() ushr 48) and 0xFFFF).toInt()
            TOTAL_WAVES_DATA -> vivisector.totalWaves()
            SEED_WORD_0_DATA -> (vivisector.seed() and 0xFFFF).toInt()
            SEED_WORD_1_DATA -> ((vivisector.seed() ushr 16) and 0xFFFF).toInt()
            SEED_WORD_2_DATA -> ((vivisector.seed() ushr 32) and 0xFFFF).toInt()
            SEED_WORD_3_DATA -> ((vivisector.seed() ushr 48) and 0xFFFF).toInt()
            PROJECTILE_THEME_DATA -> vivisector.projectileTheme().ordinal
            JAR_WAIT_DATA -> vivisector.jarWaitTicks()
            CALCULATION_REMAINING_DATA -> vivisector.calculationTicksRemaining()
            CALCULATION_TOTAL_DATA -> vivisector.calculationTotalTicks()
            AUTOMATIC_CLICKS_DATA -> vivisector.automaticClicksRemaining()
            DONOR_COLOUR_LOW_DATA -> vivisector.procedureDonorColour() and 0xFFFF
            DONOR_COLOUR_HIGH_DATA -> (vivisector.procedureDonorColour() ushr 16) and 0xFF
            // Packs three booleans into bits 1, 2 and 4, which the client getters test one at a
            // time.
            PROCEDURE_FLAGS_DATA ->
                (if (vivisector.unstableProcedure()) UNSTABLE_FLAG else 0) or
                    (if (vivisector.skeletonDonor()) SKELETON_DONOR_FLAG else 0) or
                    (if (vivisector.witchDonor()) WITCH_DONOR_FLAG else 0)
            else -> 0
        }

        /**
         * Writes are ignored, so these values change only through the block entity.
         */
        override fun set(index: Int, value: Int) {}
        override fun getCount(): Int = DATA_COUNT
    }

    /**
     * These indices must agree between VivisectorData.get and the getters, and DATA_COUNT must
     * stay one above the highest index, which is 28.
     */
    companion object {
        const val BURN_DATA = 0
        const val PHASE_DATA = 1
        const val INTEGRITY_DATA = 2
        const val GRID_LOW_DATA = 3
        const val GRID_HIGH_DATA = 4
        const val JAMMED_LOW_DATA = 5
        const val JAMMED_HIGH_DATA = 6
        const val WAVE_DATA = 7
        const val ABORT_DATA = 8
        const val TOUCH_SHAPE_DATA = 9
        const val GRID_SIZE_DATA = 10
        const val TETHER_ID_DATA = 11
        const val GRID_UPPER_LOW_DATA = 12
        const val GRID_UPPER_HIGH_DATA = 13
        const val JAMMED_UPPER_LOW_DATA = 14
        const val JAMMED_UPPER_HIGH_DATA = 15
        const val TOTAL_WAVES_DATA = 16
        const val SEED_WORD_0_DATA = 17
        const val SEED_WORD_1_DATA = 18
        const val SEED_WORD_2_DATA = 19
        const val SEED_WORD_3_DATA = 20
        const val PROJECTILE_THEME_DATA = 21
        const val JAR_WAIT_DATA = 22
        const val CALCULATION_REMAINING_DATA = 23
        const val CALCULATION_TOTAL_DATA = 24
        const val AUTOMATIC_CLICKS_DATA = 25
        const val DONOR_COLOUR_LOW_DATA = 26
        const val DONOR_COLOUR_HIGH_DATA = 27
        const val PROCEDURE_FLAGS_DATA = 28
        private const val UNSTABLE_FLAG = 1
        private const val SKELETON_DONOR_FLAG = 2
        private const val WITCH_DONOR_FLAG = 4
        private const val DATA_COUNT = 29
        /**
         * Ids the client screen sends for its buttons; clickMenuButton matches them.
         */
        const val TRANSPLANT_BUTTON = 1
        const val CALCULATION_BUTTON = 2
    }
}
