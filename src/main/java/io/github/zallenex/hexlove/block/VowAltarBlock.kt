/*
 * Places a block that carries a VowAltarBlockEntity and a FACING direction chosen at placement.
 * Interaction looks up that entity and opens its menu through MenuRegistry, but only for a
 * ServerPlayer and only when level.f_46443_ is false. The same flag withholds the ticker, which
 * otherwise forwards each tick to VowAltarBlockEntity.tick on a ServerLevel. When the block at pos
 * becomes a different block, the entity's rings are returned before super runs, while the entity
 * is still found at pos.
 */
package io.github.zallenex.hexlove.block

import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.block.entity.VowAltarBlockEntity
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

/** Hosts [VowAltarBlockEntity] and opens its menu. */
class VowAltarBlock(properties: BlockBehaviour.Properties) : BaseEntityBlock(properties) {

    init {
        // The default state sets FACING to NORTH; m_5573_ replaces it from the placement context.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH))
    }

    override fun m_142194_(pos: BlockPos, state: BlockState): BlockEntity =
        VowAltarBlockEntity(pos, state)

    override fun m_7514_(state: BlockState): RenderShape = RenderShape.MODEL

    /**
     * FACING comes from the context's m_8125_ direction passed through m_122424_, and nothing else
     * in this class changes it afterwards.
     */
    override fun m_5573_(context: BlockPlaceContext): BlockState =
        m_49966_().m_61124_(FACING, context.m_8125_().m_122424_())

    override fun m_7926_(builder: StateDefinition.Builder<Block, BlockState>) {
        // FACING must be declared here, or setting it in init and m_5573_ would fail on a state
        // without that property.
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
            // A missing or different block entity gives null, so no menu opens, yet the method
            // returns the same result as when one does.
            val altar = level.m_7702_(pos) as? VowAltarBlockEntity
            (player as? ServerPlayer)?.let {
                if (altar != null) MenuRegistry.openMenu(it, altar)
            }
        }
        return InteractionResult.m_19078_(level.f_46443_)
    }

    /**
     * The ticker exists only when f_46443_ is false, and m_152132_ ties it to the VOW_ALTAR type;
     * the ServerLevel check lets tick receive a ServerLevel.
     */
    override fun <T : BlockEntity> m_142354_(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? =
        if (level.f_46443_) null
        else m_152132_(
            type, HexloveBlockEntities.VOW_ALTAR.value,
            BlockEntityTicker { tickLevel, tickPos, tickState, altar ->
                if (tickLevel is ServerLevel) VowAltarBlockEntity.tick(tickLevel, tickPos, tickState, altar)
            },
        )

    /** Returns the altar's rings when the block is replaced by a different one. */
    override fun m_6810_(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        newState: BlockState,
        movedByPiston: Boolean,
    ) {
        // Blocks are compared rather than states, so a change that keeps this block and only
        // alters FACING leaves the rings in place.
        if (!state.m_60713_(newState.m_60734_())) {
            (level.m_7702_(pos) as? VowAltarBlockEntity)?.returnRings()
        }
        super.m_6810_(state, level, pos, newState, movedByPiston)
    }

    private companion object {
        val FACING: DirectionProperty = BlockStateProperties.f_61374_
    }
}
