// Stand-in for Minecraft's BlockState (not served here): a block (no properties yet).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public Block m_60734_() { return getBlock(); }
    public boolean is(Block b) { return block == b; }
    public boolean m_60713_(Block b) { return is(b); }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean m_60795_() { return isAir(); }
    public boolean isWater() { return block == Blocks.WATER; }
    public boolean isLava() { return block == Blocks.LAVA; }

    @Override public String toString() { return "Block{" + block + "}"; }
    /** isRedstoneConductor: any solid (non-air, non-fluid) block. */
    public boolean m_60804_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) { return !isAir() && !isWater() && !isLava(); }
    public boolean is(net.minecraft.tags.TagKey<Block> tag) { return tag.contains(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block)); }
    public boolean m_204336_(net.minecraft.tags.TagKey<Block> tag) { return is(tag); }
}
