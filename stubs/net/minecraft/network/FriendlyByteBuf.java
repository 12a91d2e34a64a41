// Stand-in for Minecraft's FriendlyByteBuf (not served here): a netty heap buffer with the game's extra codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf() { super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE); }
    /** A buffer holding a copy of the readable bytes of source. */
    public FriendlyByteBuf(ByteBuf source) { this(); writeBytes(source, source.readerIndex(), source.readableBytes()); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        writeByte(v);
        return this;
    }
    public FriendlyByteBuf m_130130_(int v) { return writeVarInt(v); }
    public int readVarInt() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
    public int m_130242_() { return readVarInt(); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.m_121878_()); return this; }
    public FriendlyByteBuf m_130064_(BlockPos pos) { return writeBlockPos(pos); }
    public BlockPos readBlockPos() { return BlockPos.m_122022_(readLong()); }
    public BlockPos m_130135_() { return readBlockPos(); }

    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); return this; }
    public FriendlyByteBuf m_130077_(UUID id) { return writeUUID(id); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public UUID m_130259_() { return readUUID(); }

    /**
     * Writes a string of any length here, while Minecraft's writeUtf refuses one longer than 32767
     * characters with an EncoderException.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }
    public FriendlyByteBuf m_130070_(String s) { return writeUtf(s); }
    /**
     * Throws IllegalStateException for too long a string, where Minecraft throws netty's
     * DecoderException, and does not check for a negative length.
     */
    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n > maxLength * 4) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 4 + ")");
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + n);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
    public String m_130136_(int maxLength) { return readUtf(maxLength); }
}
