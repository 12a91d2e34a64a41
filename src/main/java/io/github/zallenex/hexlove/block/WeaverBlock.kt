/*
 * Places a block that carries a WeaverBlockEntity and a FACING direction chosen at placement.
 * Interaction proceeds only for a ServerPlayer when level.f_46443_ is false. The entity's tryClaim
 * then gates three steps in order: granting codex/awakened, opening the menu and sending the
 * reservoir. After the block is added, the entity recounts its stabilizers. While f_46443_ is
 * false, a ticker forwards to WeaverBlockEntity.tick. Replacing the block with a different one on
 * a ServerLevel drops everything the entity holds.
 */
package io.github.zallenex.hexlove.block

import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.advancement.HexloveAdvancements
import io.github.zallenex.hexlove.block.entity.WeaverBlockEntity
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DirectionProperty
import net.minecraft.world.phys.BlockHitResult

/** The Weaver block; hosts [WeaverBlockEntity] and opens its menu for a player who can claim it. */
class WeaverBlock(properties: BlockBehaviour.Properties) : BaseEntityBlock(properties) {

    init {
        // FACING defaults to NORTH; m_5573_ overrides it from the placement context.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH))
    }

    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity =
        WeaverBlockEntity(pos, state)

    override fun m_7514_(state: BlockState): RenderShape = RenderShape.MODEL

    override fun m_5573_(context: BlockPlaceContext): BlockState =
        m_49966_().m_61124_(FACING, context.m_8125_().m_122424_())

    override fun m_7926_(builder: StateDefinition.Builder<Block, BlockState>) {
        // Declaring FACING here is required for the m_61124_ calls in init and m_5573_ to succeed.
        builder.m_61104_(FACING)
    }

    override fun m_6227_(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        hit: BlockHitResult,
    ): InteractionResult {
        if (!level.f_46443_) {
            val weaver = level.m_7702_(pos) as? WeaverBlockEntity
            (player as? ServerPlayer)?.let { sp ->
                weaver?.let { be ->
                    if (be.tryClaim(sp)) {
                        // Reached only after tryClaim returns true; a refused claim skips the
                        // advancement, the menu and the reservoir alike, yet the method returns
                        // the same result as a successful one.
                        HexloveAdvancements.grant(sp, "codex/awakened")
                        MenuRegistry.openMenu(sp, be)
                        // The reservoir goes only to sp, and only after openMenu has been called
                        // for that player.
                        be.sendReservoirTo(sp)
                    }
                }
            }
        }
        return InteractionResult.m_19078_(level.f_46443_)
    }

    override fun m_6807_(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        oldState: BlockState,
        movedByPiston: Boolean,
    ) {
        // super runs first; refreshStabilizerCount ignores oldState and movedByPiston, so a
        // recount happens on every call, whether or not a piston moved the block.
        super.m_6807_(state, level, pos, oldState, movedByPiston)
        // Recount the stabilizers around the newly placed bench.
        (level.m_7702_(pos) as? WeaverBlockEntity)?.refreshStabilizerCount()
    }

    /**
     * No ticker when f_46443_ is true; m_152132_ returns one only for the WEAVER type, and the
     * ServerLevel check lets tick receive a ServerLevel.
     */
    override fun <T : BlockEntity> m_142354_(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? =
        if (level.f_46443_) null
        else m_152132_(
            type, HexloveBlockEntities.WEAVER.value,
            BlockEntityTicker { tickLevel, tickPos, tickState, be ->
                if (tickLevel is ServerLevel) WeaverBlockEntity.tick(tickLevel, tickPos, tickState, be)
            },
        )

    /** On the server, drops the Weaver's contents when the block is replaced by a different one. */
    override fun m_6810_(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        newState: BlockState,
        movedByPiston: Boolean,
    ) {
        // Comparing blocks rather than states keeps the contents when only FACING changes.
        if (!state.m_60713_(newState.m_60734_())) {
            // VowAltarBlock returns rings on any Level, but here dropping is limited to a
            // ServerLevel, and it happens before super while the entity is still at pos.
            if (level is ServerLevel) {
                (level.m_7702_(pos) as? WeaverBlockEntity)?.dropAllOnBreak()
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston)
    }

    private companion object {
        val FACING: DirectionProperty = BlockStateProperties.f_61374_
    }
}
