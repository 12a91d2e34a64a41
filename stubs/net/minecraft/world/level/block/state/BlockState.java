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
    /**
     * Only the air block counts; Minecraft also treats cave air and void air as air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean m_60795_() { return isAir(); }
    public boolean isWater() { return block == Blocks.WATER; }
    public boolean isLava() { return block == Blocks.LAVA; }

    /**
     * Lists no property values; Minecraft appends them in brackets, as [facing=north].
     */
    @Override public String toString() { return "Block{" + block + "}"; }
    /** isRedstoneConductor: any solid (non-air, non-fluid) block. */
    public boolean m_60804_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) { return !isAir() && !isWater() && !isLava(); }
    public boolean is(net.minecraft.tags.TagKey<Block> tag) { return tag.contains(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block)); }
    public boolean m_204336_(net.minecraft.tags.TagKey<Block> tag) { return is(tag); }
    private java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values = java.util.Map.of();
    public BlockState(Block block, java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) { this(block); this.values = java.util.Map.copyOf(values); }
    public boolean hasProperty(net.minecraft.world.level.block.state.properties.Property<?> p) { return values.containsKey(p); }
    public boolean m_61138_(net.minecraft.world.level.block.state.properties.Property<?> p) { return hasProperty(p); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(net.minecraft.world.level.block.state.properties.Property<T> p) { if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block); return (T) values.get(p); }
    public <T extends Comparable<T>> T m_61143_(net.minecraft.world.level.block.state.properties.Property<T> p) { return getValue(p); }
    public <T extends Comparable<T>, V extends T> BlockState setValue(net.minecraft.world.level.block.state.properties.Property<T> p, V v) {
        if (!values.containsKey(p) || !p.getPossibleValues().contains(v)) throw new IllegalArgumentException("Cannot set property " + p + " to " + v + " on " + block);
        java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> next = new java.util.LinkedHashMap<>(values); next.put(p, v); return new BlockState(block, next);
    }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(net.minecraft.world.level.block.state.properties.Property<T> p, V v) { return setValue(p, v); }
    /**
     * Equality compares block and values, and setValue builds a new object each call; Minecraft
     * shares one instance per combination and compares states by identity.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    /** getFluidState: water and lava blocks hold their fluid, every other block none. */
    public net.minecraft.world.level.material.FluidState m_60819_() { return new net.minecraft.world.level.material.FluidState(isWater() ? net.minecraft.world.level.material.Fluids.WATER : isLava() ? net.minecraft.world.level.material.Fluids.LAVA : net.minecraft.world.level.material.Fluids.EMPTY); }
    /** getDestroySpeed: air breaks at once, fluids cannot be broken (-1), any other block takes the plain hardness 1. */
    public float m_60800_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return isAir() ? 0F : isWater() || isLava() ? -1F : 1F; }
    /** canSurvive */
    public boolean m_60710_(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos) { return block.m_7898_(this, level, pos); }
    /** isFaceSturdy: any solid block's faces hold. */
    public boolean m_60783_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) { return !isAir() && !isWater() && !isLava(); }
    /** updateShape */
    public BlockState m_60728_(net.minecraft.core.Direction direction, BlockState neighbour, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos neighbourPos) { return block.m_7417_(this, direction, neighbour, level, pos, neighbourPos); }
    public net.minecraft.world.level.material.FluidState getFluidState() { return m_60819_(); }
    /** getShape: the block's outline; air and fluids have none. */
    public net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return isAir() || isWater() || isLava() ? net.minecraft.world.phys.shapes.Shapes.empty() : getBlock().m_5940_(this, level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty()); }
    /** getCollisionShape: the outline of every block that is not air or a fluid. */
    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return getShape(level, pos); }
    public net.minecraft.world.phys.shapes.VoxelShape m_60808_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return getShape(level, pos); }
}
