package io.github.zallenex.hexlove.item

import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.menu.SpellBeltMenu
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

/**
 * A spell bag with [SLOTS] slots.
 *
 * Right-click opens a small inventory for shuffling the spells around.
 */
class SpellBeltItem(properties: Properties) : Item(properties) {

    override fun m_7203_(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val belt = player.m_21120_(hand)
        // The menu is opened on the server side only; on the client this use just reports its
        // result.
        if (!level.f_46443_ && player is ServerPlayer) {
            MenuRegistry.openMenu(player, Provider(belt))
        }
        return InteractionResultHolder.m_19092_(belt, level.f_46443_)
    }

    /** Insert a spell into the first free slot. False when the belt is full; an empty spell counts as inserted. */
    fun insertSpell(belt: ItemStack, spell: ItemStack): Boolean {
        // An empty spell reports success without touching the belt, so callers never see it as a
        // full belt.
        if (spell.m_41619_()) return true
        val contents = SpellData.beltContents(belt)
        // Only the first empty slot is filled, then the whole list is written back; a full belt
        // leaves the stack unchanged.
        for (i in contents.indices) {
            if (contents[i].m_41619_()) {
                contents[i] = spell
                SpellData.writeBelt(belt, contents)
                return true
            }
        }
        return false
    }

    /** Opens the belt menu bound to one belt stack. */
    private class Provider(private val belt: ItemStack) : MenuProvider {
        override fun m_5446_(): Component =
            Component.m_237115_("item.hexlove.spell_belt")

        override fun m_7208_(containerId: Int, inventory: Inventory, player: Player): AbstractContainerMenu =
            SpellBeltMenu(containerId, inventory, belt)
    }

    companion object {
        const val SLOTS = 8
    }
}
