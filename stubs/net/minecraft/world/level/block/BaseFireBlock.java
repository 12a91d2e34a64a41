// Stand-in for Minecraft's BaseFireBlock (not served here): only what hexlove calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(Properties properties) { super(properties); }

    /** getState: the fire that would burn at [pos]; the stand-in world knows one fire. */
    public static BlockState getState(BlockGetter level, BlockPos pos) { return Blocks.FIRE.defaultBlockState(); }
    /**
     * Always plain fire; Minecraft gives soul fire over soul blocks.
     */
    public static BlockState m_49245_(BlockGetter level, BlockPos pos) { return getState(level, pos); }
}
