/*
 * Checks placement rules for two decorative blocks in a live world. The tests place an infatuation
 * candle against a wall and test whether it survives changes around it, then try planting an
 * amethyst rose on stone and on amethyst.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.block.InfatuationCandleBlock
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DecorativeBlocksTest {
    @Test
    fun `a candle placed on a wall hangs on it and pops off without it, a flower is planted only on amethyst`() {
        // Two candles are held, so a successful placement shows as the count dropping to 1.
        val world = ContentWorld { ItemStack(HexloveItems.INFATUATION_CANDLE.value, 2) }
        val pos = BlockPos(0, 64, 0)
        // The wall is the block east of pos, so clicking its west face places the candle at pos.
        val wall = pos.m_121945_(Direction.EAST)
        world.level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState())
        world.useOn(wall, Direction.WEST)
        val state = world.level.getBlockState(pos)
        // ATTACHMENT records the face that was clicked.
        assertEquals(Direction.WEST, state.m_61143_(InfatuationCandleBlock.ATTACHMENT))
        assertEquals(1, world.player.mainHandItem.count)
        world.level.setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState())
        // state was read before the wall was removed. When it is asked to react to air on its east
        // side, it returns air, meaning the candle drops.
        assertTrue(state.m_60728_(Direction.EAST, Blocks.AIR.defaultBlockState(), world.level, pos, wall).isAir)
        // A change above leaves the state unchanged, so only the supporting side matters.
        assertEquals(state, state.m_60728_(Direction.UP, Blocks.AIR.defaultBlockState(), world.level, pos, pos.m_121945_(Direction.UP)))

        world.player.inventory.setItem(0, ItemStack(HexloveItems.AMETHYST_ROSE.value))
        val ground = BlockPos(3, 63, 0)
        // Replaces ground with the given block, clicks its top face and reports whether a rose now
        // stands on the block above.
        fun plant(on: Block): Boolean {
            world.level.setBlockAndUpdate(ground, on.defaultBlockState())
            world.useOn(ground)
            return world.level.getBlockState(ground.m_121945_(Direction.UP)).`is`(HexloveBlocks.AMETHYST_ROSE.value)
        }
        // On stone the rose is refused, and the empty hand later shows it was not consumed either.
        assertFalse(plant(Blocks.STONE))
        assertTrue(plant(Blocks.AMETHYST_BLOCK))
        assertTrue(world.player.mainHandItem.isEmpty)
    }
}
