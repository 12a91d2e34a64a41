// Stand-in for Minecraft's ChunkPos (not served here): only what hexlove calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The 16x16 column a block position lies in. */
public class ChunkPos {
    public final int x, z, f_45578_, f_45579_;
    public ChunkPos(int x, int z) { this.x = this.f_45578_ = x; this.z = this.f_45579_ = z; }
    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }
    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return 31 * x + z; }
}
