// Stand-in for Minecraft's DispenserBlock (not served here): a facing block that runs the behaviour registered for the dispensed item.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DispenserBlock extends Block {
    private static final Map<Item, DispenseItemBehavior> BEHAVIOURS = new HashMap<>();

    public DispenserBlock(Properties properties) { super(properties); }

    /** registerBehavior */
    public static void m_52672_(ItemLike item, DispenseItemBehavior behaviour) { BEHAVIOURS.put(item.m_5456_(), behaviour); }

    /**
     * Only FACING is added; Minecraft's dispenser also has TRIGGERED.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(BlockStateProperties.f_61372_); }

    /** Host: a powered dispenser at pos dispenses stack; the stack left behind (unchanged when no behaviour is registered). */
    public static ItemStack dispense(ServerLevel level, BlockPos pos, ItemStack stack) {
        // With no registered behaviour the stack comes back unchanged; Minecraft's default
        // behaviour throws the item out.
        DispenseItemBehavior b = BEHAVIOURS.get(stack.getItem());
        return b == null ? stack : b.m_6115_(new BlockSource(level, pos, level.getBlockState(pos)), stack);
    }
}
