// Stand-in for Minecraft's BlockPos (not served here): only what hexlove calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    private static final int XZ_BITS = 26, Y_BITS = 12;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** containing */
    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static BlockPos containing(Vec3 v) { return m_274561_(v.x, v.y, v.z); }
    public static BlockPos m_274446_(Vec3 v) { return containing(v); }

    /** asLong: x and z in 26 bits each, y in 12. */
    public long m_121878_() {
        return (((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS)) | (((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS) | ((long) y & ((1L << Y_BITS) - 1));
    }
    /** of(long) */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed >> (XZ_BITS + Y_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    /** relative */
    public BlockPos m_121945_(Direction d) { return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }
    /** immutable */
    public BlockPos m_7949_() { return this; }
    public BlockPos below() { return m_7918_(0, -1, 0); }
    public BlockPos m_7495_() { return below(); }

    /** betweenClosed: every position in the box spanned by the two corners, inclusive. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        // Every position is built up front as its own object, with z changing fastest. Minecraft
        // instead yields one reused mutable position, with x changing fastest, so callers there
        // must copy a position before keeping it.
        List<BlockPos> out = new ArrayList<>();
        for (int i = Math.min(a.x, b.x); i <= Math.max(a.x, b.x); i++)
            for (int j = Math.min(a.y, b.y); j <= Math.max(a.y, b.y); j++)
                for (int k = Math.min(a.z, b.z); k <= Math.max(a.z, b.z); k++) out.add(new BlockPos(i, j, k));
        return out;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public MutableBlockPos setY(int y) { this.y = y; return this; }
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
        @Override public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    }
    public BlockPos relative(Direction d) { return m_121945_(d); }
}
