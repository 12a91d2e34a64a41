/*
 * Lets an infuser item open its menu and show its flask state in the item bar and tooltip. On the
 * server, m_7203_ passes a Provider holding the held stack and this item's tier to
 * MenuRegistry.openMenu. Provider then builds an InfuserMenu on that same stack. The bar width,
 * visibility and tooltip lines all read InfuserData for the stack. The bar colour and the capacity
 * shown come from the tier.
 */
package io.github.zallenex.hexlove.item

import dev.architectury.registry.menu.MenuRegistry

import io.github.zallenex.hexlove.menu.InfuserMenu

import net.minecraft.ChatFormatting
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
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

/**
 * The Infuser: a vessel whose flask level is drawn in place of the item's
 * damage bar. Using it opens the infuser menu on the server.
 */
class InfuserItem(
    val tier: InfuserTier,
    properties: Properties,
) : Item(properties) {

    override fun m_7203_(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(hand)

        // The menu opens only on the non-client level and only for a ServerPlayer; otherwise the
        // stack is just handed back.
        if (!level.f_46443_ && player is ServerPlayer) {
            MenuRegistry.openMenu(player, Provider(stack, tier))
        }

        return InteractionResultHolder.m_19092_(stack, level.f_46443_)
    }

    /**
     * The bar appears only while the flask holds more than zero units, so an empty infuser shows
     * none.
     */
    override fun m_142522_(stack: ItemStack): Boolean = InfuserData.flask(stack) > 0

    /** The flask's fill fraction on a thirteen-segment bar. */
    override fun m_142158_(stack: ItemStack): Int =
        (Math.round(13f * InfuserData.fillFraction(stack))).coerceIn(0, 13)

    /**
     * CRYSTALLIZED draws at 4/5, so it is discounted and gets the crystal colour; BRASS draws at
     * 1/1 and gets brass.
     */
    override fun m_142159_(stack: ItemStack): Int =
        if (tier.discounted) CRYSTAL_COLOUR else BRASS_COLOUR

    override fun m_7373_(
        stack: ItemStack,
        level: Level?,
        tooltip: MutableList<Component>,
        flag: TooltipFlag,
    ) {
        // Capacity is shown in thousands by integer division: 9000 shows 9 and 18000 shows 18, and
        // any remainder under 1000 is dropped.
        tooltip.add(
            Component.m_237110_(
                "item.hexlove.infuser.flask",
                InfuserData.formatUnits(InfuserData.flask(stack)),
                (tier.capacity / 1000).toString(),
            ).m_130940_(ChatFormatting.LIGHT_PURPLE)
        )
        val reserve = InfuserData.reserveUnits(stack)
        // A zero or negative reserve adds no line.
        if (reserve > 0) {
            tooltip.add(
                Component.m_237110_("item.hexlove.infuser.reserve", reserve.toString())
                    .m_130940_(ChatFormatting.GRAY)
            )
        }
        if (tier.discounted) {
            tooltip.add(
                Component.m_237115_("item.hexlove.infuser.rate").m_130940_(ChatFormatting.AQUA)
            )
        }
        super.m_7373_(stack, level, tooltip, flag)
    }

    /**
     * Keeps the very stack that was used, so the menu edits that stack and takes its title from
     * that stack's m_41786_.
     */
    private class Provider(
        private val infuser: ItemStack,
        private val tier: InfuserTier,
    ) : MenuProvider {
        override fun m_5446_(): Component = infuser.m_41786_()

        override fun m_7208_(containerId: Int, inventory: Inventory, player: Player): AbstractContainerMenu =
            InfuserMenu(containerId, inventory, infuser, tier)
    }

    companion object {
        /** Bar colours for the brass and crystallized tiers. */
        private const val BRASS_COLOUR = 0xC98A3E
        private const val CRYSTAL_COLOUR = 0xC060FF
    }
}
