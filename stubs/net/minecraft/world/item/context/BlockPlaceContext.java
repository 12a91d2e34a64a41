// Stand-in for Minecraft's BlockPlaceContext (not served here): where and how a player places a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The face clicked on the block the new one rests against, and the placing player's horizontal facing. */
public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockPos pos;
    private final Direction clickedFace;

    public BlockPlaceContext(Level level, Player player, BlockPos pos, Direction clickedFace) { this.level = level; this.player = player; this.pos = pos; this.clickedFace = clickedFace; }

    public Level m_43725_() { return level; }
    public BlockPos m_8083_() { return pos; }
    /** getClickedFace */
    public Direction m_43719_() { return clickedFace; }
    /** getHorizontalDirection: from the player's yaw. */
    public Direction m_8125_() {
        int q = Math.floorMod(Math.round(player.getYRot() / 90f), 4);
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[q];
    }
}
