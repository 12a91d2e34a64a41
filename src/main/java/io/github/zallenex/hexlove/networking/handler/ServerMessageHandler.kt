/*
 * Applies client-to-server messages on the server after re-checking each request against the
 * sender's current state. Every message is queued through the packet context, resolved to a
 * ServerPlayer, and routed by type. Cannon swaps move woven spells between the held cannon and the
 * inventory or worn belt. Vivisector events reach the block entity only when the player still has
 * its menu open, the block is loaded and the block entity allows that player. A sender that is not
 * a ServerPlayer makes every handler return without effect.
 */
package io.github.zallenex.hexlove.networking.handler

import dev.architectury.networking.NetworkManager
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.compat.AccessoryBeltAccess
import io.github.zallenex.hexlove.item.SpellBeltItem
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.menu.VivisectorMenu
import io.github.zallenex.hexlove.networking.msg.HexloveMessageC2S
import io.github.zallenex.hexlove.networking.msg.MsgCannonSwapC2S
import io.github.zallenex.hexlove.networking.msg.MsgSpellThawAllC2S
import io.github.zallenex.hexlove.networking.msg.MsgVivisectorC2S
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.cast.SpellStasis
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

fun HexloveMessageC2S.applyOnServer(ctx: NetworkManager.PacketContext) {
    // The handlers run from ctx.queue, so inventories, menus and block entities are changed from
    // the queued task rather than from the receiving thread.
    ctx.queue {
        when (val s = this) {
            is MsgVivisectorC2S -> handleVivisector(s, ctx.player as? ServerPlayer)
            is MsgCannonSwapC2S -> handleCannonSwap(s, ctx.player as? ServerPlayer)
            is MsgSpellThawAllC2S -> handleSpellThawAll(ctx.player as? ServerPlayer)
        }
    }
}

private fun handleSpellThawAll(player: ServerPlayer?) {
    player ?: return
    SpellStasis.thawAllOf(player)
}

private fun handleCannonSwap(msg: MsgCannonSwapC2S, player: ServerPlayer?) {
    player ?: return
    val cannon = player.mainHandItem
    // Only a spell cannon held in the main hand can be swapped. Any other held item ignores the
    // request.
    if (!cannon.`is`(HexloveItems.SPELL_CANNON.value)) return
    // The current load is read before loadCannon overwrites it, so it can be put into the source
    // slot and the exchange becomes a swap.
    val loaded = SpellData.cannonLoaded(cannon)
    when (msg.source) {
        MsgCannonSwapC2S.Source.INVENTORY -> {
            // The client-sent slot is bounds-checked, so a bad index returns instead of throwing.
            if (msg.slot !in 0 until player.inventory.containerSize) return
            val src = player.inventory.getItem(msg.slot)
            // An empty source slot is allowed, which unloads the cannon into that slot. Any
            // non-spell item is refused.
            if (!src.isEmpty && !src.`is`(HexloveItems.WOVEN_SPELL.value)) return
            SpellData.loadCannon(cannon, src)
            player.inventory.setItem(msg.slot, loaded)
        }
        MsgCannonSwapC2S.Source.BELT -> {
            val belt = AccessoryBeltAccess.wornBelt(player)
            if (belt.isEmpty) return
            val contents = SpellData.beltContents(belt)
            if (msg.slot !in contents.indices) return
            val src = contents[msg.slot]
            if (!src.isEmpty && !src.`is`(HexloveItems.WOVEN_SPELL.value)) return
            SpellData.loadCannon(cannon, src)
            contents[msg.slot] = loaded
            // The belt only changes when the edited list is written back here. Without this step
            // the cannon would be loaded while the belt kept its old spell.
            SpellData.writeBelt(belt, contents)
        }
        MsgCannonSwapC2S.Source.TAKE -> {
            // Taking from an empty cannon does nothing.
            if (loaded.isEmpty) return
            val belt = AccessoryBeltAccess.wornBelt(player)
            // The belt is used only if it is non-empty and is a SpellBeltItem. The comparison with
            // true treats a missing belt and a refused insert alike, so both fall back to the
            // inventory.
            val placed = (belt.takeUnless(ItemStack::isEmpty)?.item as? SpellBeltItem)
                ?.insertSpell(belt, loaded) == true
            if (!placed) {
                // If the inventory cannot take the spell, it is dropped at the player rather than
                // lost.
                val remaining = if (!player.inventory.add(loaded)) loaded else ItemStack.EMPTY
                if (!remaining.isEmpty) player.drop(remaining, false)
            }
            // The cannon is cleared last, after the spell has been placed on the belt, put in the
            // inventory or dropped.
            SpellData.loadCannon(cannon, ItemStack.EMPTY)
        }
    }
}

private fun handleVivisector(msg: MsgVivisectorC2S, player: ServerPlayer?) {
    player ?: return
    // Events are honoured only while the player's open menu is a Vivisector with a known position,
    // so messages sent after it closes are ignored.
    val menu = player.containerMenu as? VivisectorMenu ?: return
    val pos = menu.vivisectorPos ?: return
    val level = player.serverLevel()
    // An unloaded position is rejected before getBlockEntity is called.
    if (!level.isLoaded(pos)) return
    val be = level.getBlockEntity(pos) as? VivisectorBlockEntity ?: return
    if (!be.isUsableBy(player)) return
    when (msg.event) {
        MsgVivisectorC2S.Event.NODE_CLICK -> {
            val idx = msg.payload
            if (idx < 0) return
            // Payload is a node index on a grid seven nodes wide
            be.clickNode(idx % 7, idx / 7)
        }
        MsgVivisectorC2S.Event.PHASE_ADVANCE -> be.completeExtraction(level)
        MsgVivisectorC2S.Event.HEART_HIT ->
            repeat(msg.payload.coerceIn(0, 32)) { be.applyHeartHit() }
        MsgVivisectorC2S.Event.DISCONNECT ->
            Hexlove.LOGGER.debug("Client left the Vivisector menu at {}", pos)
    }
}
