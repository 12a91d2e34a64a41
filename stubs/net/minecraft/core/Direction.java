// Stand-in for Minecraft's Direction (not served here): only what hexlove calls.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) { this.normal = new Vec3i(x, y, z); }

    public Vec3i getNormal() { return normal; }
    public Vec3i m_122436_() { return getNormal(); }
    /** getStepX, getStepY, getStepZ */
    public int m_122429_() { return normal.getX(); }
    public int m_122430_() { return normal.getY(); }
    public int m_122431_() { return normal.getZ(); }
    /** getOpposite */
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    /** getAxis */
    public Axis m_122434_() { return m_122429_() != 0 ? Axis.X : m_122430_() != 0 ? Axis.Y : Axis.Z; }

    public enum Axis {
        X, Y, Z;
        /** isHorizontal */
        public boolean m_122479_() { return this != Y; }
    }
}
