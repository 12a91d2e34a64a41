// Stand-in for Minecraft's UseOnContext (not served here): only what hexlove calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A player using the item in [hand] on the block [hit] names. */
public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) { this.player = player; this.hand = hand; this.hit = hit; }

    public Level m_43725_() { return player.level(); }
    public BlockPos m_8083_() { return hit.getBlockPos(); }
    public Player m_43723_() { return player; }
    /**
     * Reads the hand on every call, unlike Minecraft, which keeps the stack held when the context
     * was made.
     */
    public ItemStack m_43722_() { return player.getItemInHand(hand); }
    public InteractionHand getHand() { return hand; }
    protected final BlockHitResult getHitResult() { return hit; }
    public net.minecraft.core.Direction getClickedFace() { return hit.getDirection(); }
    public net.minecraft.core.Direction m_43719_() { return getClickedFace(); }
}
