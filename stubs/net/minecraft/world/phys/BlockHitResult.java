// Stand-in for Minecraft's BlockHitResult (not served here): only what hexlove calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    /**
     * The inside flag is dropped in this stub; Minecraft keeps it and reports it through isInside.
     */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) { this(false, location, direction, blockPos); }
    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos) { super(location); this.miss = miss; this.direction = direction; this.blockPos = blockPos; }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) { return new BlockHitResult(true, location, direction, pos); }

    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
    public BlockPos getBlockPos() { return blockPos; }
    public BlockPos m_82425_() { return getBlockPos(); }
    public Direction getDirection() { return direction; }
    public Direction m_82434_() { return getDirection(); }
}
