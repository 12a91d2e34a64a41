// Stand-in for Minecraft's BlockPlaceContext (not served here): where and how a player places a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** A use on a block that places one: in the clicked block when it can be replaced (air or a fluid), else against its clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43723_(), context.getHand(), context.getHitResult());
        relativePos = getHitResult().getBlockPos().m_121945_(getHitResult().getDirection());
        replaceClicked = replaceable(m_43725_().getBlockState(getHitResult().getBlockPos()));
    }

    /**
     * Only air, water and lava count as replaceable here, unlike Minecraft, where any state that
     * can be replaced, such as tall grass, counts.
     */
    private static boolean replaceable(BlockState state) { return state.isAir() || state.isWater() || state.isLava(); }

    /** getClickedPos: where the block goes. */
    @Override public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : relativePos; }
    /** canPlace: the block there can be replaced. */
    public boolean canPlace() { return replaceClicked || replaceable(m_43725_().getBlockState(m_8083_())); }
    /** getHorizontalDirection: from the player's yaw. */
    public Direction m_8125_() {
        int q = Math.floorMod(Math.round(m_43723_().getYRot() / 90f), 4);
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[q];
    }
}
