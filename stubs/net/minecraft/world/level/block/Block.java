// Stand-in for Minecraft's Block (not served here): a block with its default state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private BlockState defaultState = new BlockState(this);

    /**
     * The properties are dropped, so every block keeps plain-block defaults, and getFriction
     * always gives 0.6. Minecraft keeps the friction and other settings passed in Properties.
     */
    public Block(Properties properties) {}

    /** box: a shape from pixel coordinates (0 to 16). */
    public static net.minecraft.world.phys.shapes.VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return net.minecraft.world.phys.shapes.Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public BlockState m_49966_() { return defaultBlockState(); }
    protected void registerDefaultState(BlockState s) { defaultState = s; }
    protected void m_49959_(BlockState s) { registerDefaultState(s); }

    /**
     * Gives the bare id, or "unregistered block". Minecraft writes the id inside Block{...}.
     */
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this); return id == null ? "unregistered block" : id.toString(); }

    public static class Properties {
        /** of */
        public static Properties m_284310_() { return new Properties(); }
    }
    /** animateTick (client): ambient particles; the SRG name is the host's entry point. */
    public void m_214162_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) { animateTick(state, level, pos, random); }
    public void animateTick(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {}
    /** stateDefinition: built from createBlockStateDefinition as the block is made; its any() is the first default state. */
    protected final net.minecraft.world.level.block.state.StateDefinition<Block, BlockState> f_49792_ = defineStates();
    private net.minecraft.world.level.block.state.StateDefinition<Block, BlockState> defineStates() { net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> b = new net.minecraft.world.level.block.state.StateDefinition.Builder<>(this); m_7926_(b); net.minecraft.world.level.block.state.StateDefinition<Block, BlockState> d = b.create(); registerDefaultState(d.m_61090_()); return d; }
    public net.minecraft.world.level.block.state.StateDefinition<Block, BlockState> getStateDefinition() { return f_49792_; }
    /** createBlockStateDefinition: the SRG name is the host's entry point. */
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) { createBlockStateDefinition(builder); }
    protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {}
    /** getStateForPlacement: the SRG name is the host's entry point. */
    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext context) { return defaultBlockState(); }
    /** canSurvive */
    public boolean m_7898_(BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos) { return true; }
    /** updateShape: the state after a neighbour changed. */
    public BlockState m_7417_(BlockState state, net.minecraft.core.Direction direction, BlockState neighbour, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos neighbourPos) { return state; }
    /** getShape */
    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) { return net.minecraft.world.phys.shapes.Shapes.block(); }
    public Block(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {}
    public static final int UPDATE_ALL = 3;
    /** use: a player right-clicked the block; the SRG name is the host's entry point. */
    public net.minecraft.world.InteractionResult m_6227_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) { return net.minecraft.world.InteractionResult.PASS; }
    /** onPlace: the level calls it after the block was set in place of [oldState]. */
    public void m_6807_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState oldState, boolean movedByPiston) {}
    /** onRemove: the level calls it before [newState] replaces the block; a block entity goes with its block. */
    public void m_6810_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState newState, boolean movedByPiston) { if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) != null) level.removeBlockEntity(pos); }
    /** getFriction: the share of its motion an entity on this block keeps; 0.6 for a plain block. */
    public float m_49958_() { return 0.6F; }
}
