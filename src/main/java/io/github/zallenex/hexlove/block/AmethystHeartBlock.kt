/*
 * Block side of the amethyst heart. It creates the heart's block entity, draws as a normal model
 * and opens the heart's menu to a server player on use. It also gives a server-only ticker that
 * drives dust growth and spills the heart's slots when the block is replaced. All state lives in
 * the block entity; this class only routes world events to it.
 */
package io.github.zallenex.hexlove.block

import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.block.entity.AmethystHeartBlockEntity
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

/** Hosts [AmethystHeartBlockEntity], ticks its growth, opens its menu and drops its dust when broken. */
class AmethystHeartBlock(properties: BlockBehaviour.Properties) : BaseEntityBlock(properties) {
    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity = AmethystHeartBlockEntity(pos, state)

    /**
     * BaseEntityBlock defaults to an invisible render shape, so MODEL is needed for the block
     * model to draw.
     */
    override fun m_7514_(state: BlockState): RenderShape = RenderShape.MODEL

    override fun m_6227_(state: BlockState, level: Level, pos: BlockPos, player: Player, hand: InteractionHand, hit: BlockHitResult): InteractionResult {
        val heart = level.m_7702_(pos) as? AmethystHeartBlockEntity
        // The menu opens only on the server, and the client returns its side-keyed result.
        if (player is ServerPlayer && heart != null) MenuRegistry.openMenu(player, heart)
        return InteractionResult.m_19078_(level.f_46443_)
    }

    /**
     * Clients get no ticker, and the type check yields one only for the heart's registered type.
     */
    override fun <T : BlockEntity> m_142354_(level: Level, state: BlockState, type: BlockEntityType<T>): BlockEntityTicker<T>? =
        if (level.f_46443_) null
        else m_152132_(type, HexloveBlockEntities.AMETHYST_HEART.value, BlockEntityTicker { tickLevel, tickPos, tickState, heart ->
            if (tickLevel is ServerLevel) AmethystHeartBlockEntity.tick(tickLevel, tickPos, tickState, heart)
        })

    /** Drops the heart's dust when the block is replaced by a different one, while its block entity is still at pos. */
    override fun m_6810_(state: BlockState, level: Level, pos: BlockPos, newState: BlockState, movedByPiston: Boolean) {
        // A state change within the same block keeps the dust. Each slot's stack is taken out and
        // dropped before super removes the block entity.
        if (!state.m_60713_(newState.m_60734_())) {
            (level.m_7702_(pos) as? AmethystHeartBlockEntity)?.let { heart -> for (i in 0 until heart.containerSize) dropStackAt(level, pos, heart.m_8016_(i)) }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston)
    }
}
