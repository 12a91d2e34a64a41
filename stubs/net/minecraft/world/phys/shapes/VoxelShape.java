// Stand-in for Minecraft's VoxelShape (not served here): a union of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    /** The highest coordinate of the shape along the axis; 0 for an empty shape. */
    public double max(Direction.Axis axis) {
        // An empty shape gives 0 here; Minecraft gives negative infinity.
        double m = 0;
        for (AABB b : boxes) m = Math.max(m, axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ);
        return m;
    }
    public boolean m_83281_() { return isEmpty(); }
    public double m_83297_(Direction.Axis axis) { return max(axis); }
}
