/*
 * Makes an item that, when used, opens the thread codex guide book for the player through the
 * Patchouli bridge and adds a dark grey hint line to its tooltip.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.compat.PatchouliBridge
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

class ThreadCodexItem(properties: Item.Properties) : Item(properties) {
    override fun use(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.getItemInHand(hand)
        // The book is opened only on the server; on the client the call just returns the result
        // below.
        if (player is ServerPlayer) {
            PatchouliBridge.open(player, Hexlove.id("thread_codex"))
        }
        // sidedSuccess gives success on the client, which swings the hand, and consume on the
        // server; the stack is returned unchanged.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide)
    }

    override fun appendHoverText(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        tooltip.add(Component.translatable("item.hexlove.thread_codex.tooltip").withStyle(ChatFormatting.DARK_GRAY))
    }
}
