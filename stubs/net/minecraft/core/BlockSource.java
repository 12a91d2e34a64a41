// Stand-in for Minecraft's BlockSource (not served here): the dispenser a behaviour runs for.
package net.minecraft.core;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public record BlockSource(ServerLevel level, BlockPos pos, BlockState state) {
    /** getLevel, getBlockState, getPos */
    public ServerLevel m_7727_() { return level; }
    public BlockState m_6414_() { return state; }
    public BlockPos m_7961_() { return pos; }
}
