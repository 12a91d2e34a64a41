// Stand-in for Minecraft's BlockItem (not served here): the item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; }

    public Block getBlock() { return block; }
    public Block m_40614_() { return getBlock(); }

    /** useOn: places the block as the game does: its placement state where the context puts it, if it can survive there; one item used. */
    @Override public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        // Unlike Minecraft's BlockItem.place, this plays no sound, applies no block-entity data,
        // calls no setPlacedBy and skips the collision check before placing.
        net.minecraft.world.item.context.BlockPlaceContext place = new net.minecraft.world.item.context.BlockPlaceContext(context);
        if (!place.canPlace()) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.block.state.BlockState state = block.m_5573_(place);
        if (state == null || !state.m_60710_(place.m_43725_(), place.m_8083_())) return net.minecraft.world.InteractionResult.FAIL;
        place.m_43725_().setBlock(place.m_8083_(), state, 11);
        if (!place.m_43723_().getAbilities().getInstabuild()) place.m_43722_().shrink(1);
        return net.minecraft.world.InteractionResult.sidedSuccess(place.m_43725_().isClientSide);
    }
}
