package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.registry.HexloveBlocks
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DecorativeBlocksTest {
    @Test
    fun `a candle hangs on the wall it was placed on and pops off without it, a flower takes amethyst`() {
        val world = ContentWorld()
        val candle = HexloveBlocks.INFATUATION_CANDLE.value
        val pos = BlockPos(0, 64, 0)
        val wall = pos.m_121945_(Direction.EAST)
        world.level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState())
        val state = candle.m_5573_(BlockPlaceContext(world.level, world.player, pos, Direction.WEST))
        assertEquals(Direction.WEST, state.m_61143_(io.github.zallenex.hexlove.block.InfatuationCandleBlock.ATTACHMENT))
        assertTrue(state.m_60710_(world.level, pos))
        world.level.setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState())
        assertTrue(state.m_60728_(Direction.EAST, Blocks.AIR.defaultBlockState(), world.level, pos, wall).isAir)
        assertEquals(state, state.m_60728_(Direction.UP, Blocks.AIR.defaultBlockState(), world.level, pos, pos.m_121945_(Direction.UP)))

        val rose = HexloveBlocks.AMETHYST_ROSE.value.defaultBlockState()
        world.level.setBlockAndUpdate(pos.below(), Blocks.AMETHYST_BLOCK.defaultBlockState())
        assertTrue(rose.m_60710_(world.level, pos))
        world.level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState())
        assertFalse(rose.m_60710_(world.level, pos))
    }
}
