// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (not served here): only what hexlove calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's position and update tag, as sent to clients. */
public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) { return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.m_5995_()); }
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) { return create(be); }
}
