/*
 * Builds a menu that pairs eight spell slots with the player's inventory and hotbar. The spell
 * slots are backed by a container that is loaded from a belt item stack and written back to it.
 * Slots are added in a fixed order: indices 0–7 are spell slots and 8 onward are player slots, and
 * quickMoveStack depends on that split.
 */
package io.github.zallenex.hexlove.menu

import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveMenus
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

/**
 * Both secondary constructors build the PersistentBelt from the same stack they pass as belt, so
 * the container and the belt always match.
 */
class SpellBeltMenu private constructor(
    containerId: Int,
    private val playerInventory: Inventory,
    private val belt: ItemStack,
    private val container: PersistentBelt,
) : AbstractContainerMenu(HexloveMenus.SPELL_BELT.value, containerId) {
    /**
     * Uses f_41583_ as the belt stack for both the menu and its container.
     */
    constructor(containerId: Int, playerInventory: Inventory) : this(
        containerId,
        playerInventory,
        ItemStack.f_41583_,
        PersistentBelt(ItemStack.f_41583_),
    )

    constructor(containerId: Int, playerInventory: Inventory, belt: ItemStack) : this(
        containerId,
        playerInventory,
        belt,
        PersistentBelt(belt),
    )

    init {
        for (i in SPELL_SLOT_POSITIONS.indices) {
            val pos = SPELL_SLOT_POSITIONS[i]
            // Spell slot i takes its x and y from SPELL_SLOT_POSITIONS[i], so the array's size
            // sets how many spell slots exist.
            m_38897_(SpellSlot(container, i, pos.first, pos.second))
        }

        for (row in 0..2) {
            for (col in 0..8) {
                // Example: row 1, col 2 maps to inventory index 2 + 9 + 9 = 20, at x 47 + 36 = 83
                // and y 128 + 18 = 146.
                m_38897_(Slot(playerInventory, col + row * 9 + 9, 47 + col * 18, 128 + row * 18))
            }
        }

        for (col in 0..8) {
            // The hotbar uses inventory indices 0–8 at y 194, below the last main row at 128 + 2 *
            // 18 = 164.
            m_38897_(Slot(playerInventory, col, 47 + col * 18, 194))
        }
    }

    override fun stillValid(player: Player): Boolean = true

    override fun quickMoveStack(player: Player, index: Int): ItemStack {
        val slot = f_38839_.getOrNull(index) ?: return ItemStack.f_41583_
        if (!slot.m_6657_()) return ItemStack.f_41583_

        // The copy is taken before any move, so the caller gets the stack as it was.
        val original = slot.m_7993_().m_41777_()

        // Stacks in spell slots (indices below 8) go to the player slots, from 8 to the end.
        if (index < 8) {
            if (!m_38903_(slot.m_7993_(), 8, f_38839_.size, true)) {
                return ItemStack.f_41583_
            }
        } else {
            // Player stacks move into the spell slots only if they pass the WOVEN_SPELL check.
            if (!slot.m_7993_().m_150930_(HexloveItems.WOVEN_SPELL.value)) {
                return ItemStack.f_41583_
            }
            if (!m_38903_(slot.m_7993_(), 0, 8, false)) {
                return ItemStack.f_41583_
            }
        }

        if (slot.m_7993_().m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_)
        } else {
            slot.m_6654_()
        }
        return original
    }

    private class SpellSlot(
        container: PersistentBelt,
        index: Int,
        x: Int,
        y: Int,
    ) : Slot(container, index, x, y) {
        override fun m_5857_(stack: ItemStack): Boolean = stack.m_150930_(HexloveItems.WOVEN_SPELL.value)

        override fun m_6641_(): Int = 1
    }

    private class PersistentBelt(private val belt: ItemStack) : SimpleContainer(8) {
        init {
            // Copies each entry of beltContents into the slot with the same index.
            if (!belt.m_41619_()) {
                val contents = SpellData.beltContents(belt)
                for (i in contents.indices) {
                    m_6836_(i, contents[i])
                }
            }
        }

        // Writes the slot contents back into the belt item whenever the container changes
        override fun m_6596_() {
            super.m_6596_()
            if (belt.m_41619_()) return
            val contents = Array(8) { index -> m_8020_(index) }
            SpellData.writeBelt(belt, contents)
        }
    }

    companion object {
        const val PLAYER_X: Int = 47

        const val PLAYER_Y: Int = 128

        const val HOTBAR_Y: Int = 194

        /**
         * The positions mirror around x = 120: 22 + 218, 45 + 195, 68 + 172 and 91 + 149 each sum
         * to 240.
         */
        val SPELL_SLOT_POSITIONS = arrayOf(
            22 to 48,
            45 to 54,
            68 to 60,
            91 to 64,
            149 to 64,
            172 to 60,
            195 to 54,
            218 to 48,
        )
    }
}
