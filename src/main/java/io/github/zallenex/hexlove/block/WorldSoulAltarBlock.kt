/*
 * Altar block that, when a server player uses it, attunes that player to the world soul and opens
 * the altar block entity's menu. It draws its model and keeps no state of its own.
 */
package io.github.zallenex.hexlove.block

import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.block.entity.WorldSoulAltarBlockEntity
import io.github.zallenex.hexlove.worldsoul.WorldAffection
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.BlockHitResult

/** Attunes the player who uses it to the world soul and opens the altar's menu. */
class WorldSoulAltarBlock(properties: BlockBehaviour.Properties) : BaseEntityBlock(properties) {
    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity = WorldSoulAltarBlockEntity(pos, state)

    override fun m_7514_(state: BlockState): RenderShape = RenderShape.MODEL

    override fun m_6227_(state: BlockState, level: Level, pos: BlockPos, player: Player, hand: InteractionHand, hit: BlockHitResult): InteractionResult {
        val altar = level.m_7702_(pos) as? WorldSoulAltarBlockEntity
        // Attunement happens on every use, before the menu opens, and only while the altar's block
        // entity is present.
        if (player is ServerPlayer && altar != null) {
            WorldAffection.attune(player)
            MenuRegistry.openMenu(player, altar)
        }
        // The client only returns this side-keyed result; the server does both the attunement and
        // the menu.
        return InteractionResult.m_19078_(level.f_46443_)
    }
}
