// Stand-in for Minecraft's BlockEntity (not served here): only what hexlove calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept at one block position; the level sets its level when it is placed. Overridable members: the SRG name is the host's entry point. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition, f_58858_;
    protected Level f_58857_;
    private BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type; this.worldPosition = this.f_58858_ = pos.m_7949_(); this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return f_58857_; }
    public Level m_58904_() { return getLevel(); }
    public void setLevel(Level level) { f_58857_ = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockPos m_58899_() { return getBlockPos(); }
    /**
     * Rereads the level whenever one is set; Minecraft returns the cached state, refreshed only
     * through setBlockState.
     */
    public BlockState getBlockState() { return f_58857_ == null ? blockState : (blockState = f_58857_.getBlockState(worldPosition)); }
    public BlockState m_58900_() { return getBlockState(); }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }

    /** setChanged: the stand-in keeps no chunk to mark for saving; the host calls the SRG name. */
    public void m_6596_() { setChanged(); }
    public void setChanged() {}
    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) { saveAdditional(tag); }
    protected void saveAdditional(CompoundTag tag) {}
    /** load */
    public void m_142466_(CompoundTag tag) { load(tag); }
    public void load(CompoundTag tag) {}
    /** saveWithoutMetadata: the host's save of this block entity's own data. */
    public CompoundTag saveWithoutMetadata() { CompoundTag tag = new CompoundTag(); m_183515_(tag); return tag; }
    /** getUpdateTag: what a client receives when the chunk is sent. */
    public CompoundTag m_5995_() { return getUpdateTag(); }
    public CompoundTag getUpdateTag() { return new CompoundTag(); }
    /** getUpdatePacket: what a block update sends to clients, or null for none. */
    public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
}
