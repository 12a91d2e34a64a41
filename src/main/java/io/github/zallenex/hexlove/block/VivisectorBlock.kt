/*
 * Block side of the Vivisector bed. It creates the bed's block entity, draws its model and opens
 * the bed's menu only to a server player the block entity accepts. It also attaches a server-only
 * ticker that advances the procedure and drops whatever the block entity gives up when the bed is
 * replaced. The block keeps no state of its own.
 */
package io.github.zallenex.hexlove.block

import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.block.entity.dropStackAt
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.BlockHitResult

/** The Vivisector bed: hosts [VivisectorBlockEntity], opens its menu to a player in reach and ticks the procedure on the server. */
class VivisectorBlock(properties: BlockBehaviour.Properties) : BaseEntityBlock(properties) {
    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity = VivisectorBlockEntity(pos, state)

    /**
     * As with any BaseEntityBlock, MODEL is what makes the block visible.
     */
    override fun m_7514_(state: BlockState): RenderShape = RenderShape.MODEL

    override fun m_6227_(state: BlockState, level: Level, pos: BlockPos, player: Player, hand: InteractionHand, hit: BlockHitResult): InteractionResult {
        if (!level.f_46443_) {
            val be = level.m_7702_(pos) as? VivisectorBlockEntity
            // The block entity must be found and isUsableBy must accept the player; otherwise
            // nothing opens, though the same result is returned.
            if (be != null && player is ServerPlayer && be.isUsableBy(player)) MenuRegistry.openMenu(player, be)
        }
        return InteractionResult.m_19078_(level.f_46443_)
    }

    /** The contents drop when the bed is replaced by another block. */
    override fun m_6810_(state: BlockState, level: Level, pos: BlockPos, newState: BlockState, movedByPiston: Boolean) {
        // Contents are handed over through takeContentsForDrop, and only in a server level; a
        // state change within the same block keeps them.
        if (!state.m_60713_(newState.m_60734_()) && level is ServerLevel) {
            (level.m_7702_(pos) as? VivisectorBlockEntity)?.takeContentsForDrop()?.forEach { dropStackAt(level, pos, it) }
        }
        // Called after the drop, so the block entity was still in place to hand over its contents.
        super.m_6810_(state, level, pos, newState, movedByPiston)
    }

    /**
     * Clients get no ticker, and the type check limits it to the bed's registered type.
     */
    override fun <T : BlockEntity> m_142354_(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        if (level.f_46443_) null
        else m_152132_(type, HexloveBlockEntities.VIVISECTOR.value, BlockEntityTicker { tickLevel, tickPos, tickState, be ->
            if (tickLevel is ServerLevel) VivisectorBlockEntity.tick(tickLevel, tickPos, tickState, be)
        })
}
