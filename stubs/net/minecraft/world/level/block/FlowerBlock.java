// Stand-in for Minecraft's FlowerBlock (not served here): a plant on grass or dirt with a suspicious-stew effect.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class FlowerBlock extends Block {
    private final MobEffect stewEffect;
    private final int stewSeconds;

    public FlowerBlock(MobEffect stewEffect, int stewSeconds, Properties properties) { super(properties); this.stewEffect = stewEffect; this.stewSeconds = stewSeconds; }

    public MobEffect getSuspiciousEffect() { return stewEffect; }
    /**
     * Always multiplies by 20; Minecraft leaves instant effects unscaled.
     */
    public int getEffectDuration() { return stewSeconds * 20; }

    /** mayPlaceOn: the ground a plant takes. */
    protected boolean m_6266_(BlockState ground, BlockGetter level, BlockPos pos) { return ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT); }

    /**
     * Only grass block or dirt qualify; Minecraft also accepts farmland and dirt-tagged blocks.
     */
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { BlockPos below = pos.m_7495_(); return m_6266_(level.getBlockState(below), level, below); }
}
