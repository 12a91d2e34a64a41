// Stand-in for Minecraft's BlockGetter (not served here): reads block states.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
    default BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }
}
