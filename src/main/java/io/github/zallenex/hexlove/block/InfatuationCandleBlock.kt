/*
 * A block with two direction properties. ATTACHMENT records the clicked face at placement and
 * drives the support check, removal and shape, while FACING stores the reverse of
 * context.m_8125_() and is not read by anything shown here. m_7898_ tests the neighbour opposite
 * ATTACHMENT, m_7417_ replaces the state when an update from that side fails the check, and
 * m_5940_ looks up a box in SHAPES. Every call to m_214162_ emits exactly one pink or violet mote
 * within the block.
 */
package io.github.zallenex.hexlove.block

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.util.RandomSource
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.LevelAccessor
import net.minecraft.world.level.LevelReader
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.DirectionProperty
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.VoxelShape

class InfatuationCandleBlock(properties: Properties) : Block(properties) {
    companion object {
        val ATTACHMENT: DirectionProperty = DirectionProperty.m_156003_("attachment")
        private val FACING: DirectionProperty = BlockStateProperties.f_61374_
        /**
         * Boxes are in 1/16 units: each spans 12 across and 13 along the attachment axis, touching
         * the block edge opposite the named direction, so UP spans y 0 to 13 and DOWN spans y 3 to
         * 16. All six directions are keys, so getValue finds an entry for every ATTACHMENT value.
         */
        val SHAPES: Map<Direction, VoxelShape> = mapOf(
            Direction.UP to m_49796_(2.0, 0.0, 2.0, 14.0, 13.0, 14.0),
            Direction.DOWN to m_49796_(2.0, 3.0, 2.0, 14.0, 16.0, 14.0),
            Direction.NORTH to m_49796_(2.0, 2.0, 3.0, 14.0, 14.0, 16.0),
            Direction.SOUTH to m_49796_(2.0, 2.0, 0.0, 14.0, 14.0, 13.0),
            Direction.EAST to m_49796_(0.0, 2.0, 2.0, 13.0, 14.0, 14.0),
            Direction.WEST to m_49796_(3.0, 2.0, 2.0, 16.0, 14.0, 14.0)
        )
        val PINK = ConjureParticleOptions(0xFF6FAF)
        val VIOLET = ConjureParticleOptions(0xEBA4FF)
    }

    /**
     * These defaults, UP and NORTH, apply only to the unplaced default state, because m_5573_ sets
     * both properties for placed blocks.
     */
    init {
        m_49959_(
            f_49792_.m_61090_()
                .m_61124_(ATTACHMENT, Direction.UP)
                .m_61124_(FACING, Direction.NORTH)
        )
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun m_5573_(context: BlockPlaceContext): BlockState {
        // ATTACHMENT comes from the context's m_43719_ face, and FACING is the reverse of m_8125_.
        return m_49966_()
            .m_61124_(ATTACHMENT, context.m_43719_())
            .m_61124_(FACING, context.m_8125_().m_122424_())
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun m_7898_(state: BlockState, level: LevelReader, pos: BlockPos): Boolean {
        val attachment = state.m_61143_(ATTACHMENT)
        // The support lies one step from pos toward the reverse of ATTACHMENT, and its state must
        // pass m_60783_ for the ATTACHMENT face.
        val supportPos = pos.m_121945_(attachment.m_122424_())
        return level.m_8055_(supportPos).m_60783_(level, supportPos, attachment)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun m_7417_(
        state: BlockState,
        direction: Direction,
        neighbourState: BlockState,
        level: LevelAccessor,
        pos: BlockPos,
        neighbourPos: BlockPos
    ): BlockState {
        // Only an update arriving from the support side triggers the m_60710_ recheck, so changes
        // beside or in front of the block never remove it here.
        return if (direction == state.m_61143_(ATTACHMENT).m_122424_() && !state.m_60710_(level, pos)) {
            Blocks.f_50016_.m_49966_()
        } else {
            super.m_7417_(state, direction, neighbourState, level, pos, neighbourPos)
        }
    }

    override fun m_7926_(builder: StateDefinition.Builder<Block, BlockState>) {
        // Both properties must be registered here, because init and m_5573_ set values on them.
        builder.m_61104_(ATTACHMENT, FACING)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun m_5940_(
        state: BlockState,
        level: BlockGetter,
        pos: BlockPos,
        context: CollisionContext
    ): VoxelShape {
        // The shape depends only on ATTACHMENT, so rotating FACING leaves the box unchanged.
        return SHAPES.getValue(state.m_61143_(ATTACHMENT))
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun m_214162_(state: BlockState, level: Level, pos: BlockPos, random: RandomSource) {
        // repeat(1) runs the body once, so unlike the other blocks there is no 1-in-N gate. The
        // m_188499_ result picks PINK or VIOLET, and with m_188500_ from 0 to 1, x and z fall
        // between 0.18 and 0.82 and y between 0.24 and 0.98.
        repeat(1) {
            level.m_7106_(
                if (random.m_188499_()) PINK else VIOLET,
                pos.m_123341_() + 0.18 + random.m_188500_() * 0.64,
                pos.m_123342_() + 0.24 + random.m_188500_() * 0.74,
                pos.m_123343_() + 0.18 + random.m_188500_() * 0.64,
                (random.m_188500_() - 0.5) * 0.025,
                0.018 + random.m_188500_() * 0.03,
                (random.m_188500_() - 0.5) * 0.025
            )
        }
    }
}
