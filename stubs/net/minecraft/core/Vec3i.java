// Stand-in for Minecraft's Vec3i (not served here): only what hexlove calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    protected int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public int m_123341_() { return getX(); }
    public int m_123342_() { return getY(); }
    public int m_123343_() { return getZ(); }

    @Override public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
    /** closerThan: the block centre lies within d of the point */
    public boolean closerThan(net.minecraft.world.phys.Vec3 v, double d) { double dx = getX() + 0.5 - v.x, dy = getY() + 0.5 - v.y, dz = getZ() + 0.5 - v.z; return dx * dx + dy * dy + dz * dz < d * d; }
    public boolean m_203195_(net.minecraft.world.phys.Vec3 v, double d) { return closerThan(v, d); }
}
