// Stand-in for Minecraft's BlockStateProperties (not served here): the shared properties hexlove names.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public final class BlockStateProperties {
    private BlockStateProperties() {}

    /** FACING (six directions), HORIZONTAL_FACING (four) */
    public static final DirectionProperty f_61372_ = DirectionProperty.m_156003_("facing");
    public static final DirectionProperty f_61374_ = DirectionProperty.create("facing", List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
}
