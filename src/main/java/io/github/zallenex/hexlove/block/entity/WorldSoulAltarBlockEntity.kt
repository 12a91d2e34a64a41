/*
 * A menu-only block entity: it stores nothing of its own and, when opened, builds a
 * WorldSoulAltarMenu from the opener's inventory and the opener, titled with the altar's
 * translation key.
 */
package io.github.zallenex.hexlove.block.entity

import io.github.zallenex.hexlove.menu.WorldSoulAltarMenu
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState

/** The world soul altar; it holds no items, the affection lives on each player. */
class WorldSoulAltarBlockEntity(pos: BlockPos, state: BlockState) :
    BlockEntity(HexloveBlockEntities.WORLD_SOUL_ALTAR.value, pos, state), MenuProvider {
    override fun getDisplayName(): Component = Component.translatable("block.hexlove.world_soul_altar")
    /**
     * The menu gets the player rather than this block entity, since there is no container here to
     * hand over.
     */
    override fun createMenu(id: Int, inv: Inventory, player: Player): AbstractContainerMenu = WorldSoulAltarMenu(id, inv, player)
}
