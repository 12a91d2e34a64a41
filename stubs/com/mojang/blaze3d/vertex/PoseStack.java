// Stand-in for Minecraft's PoseStack (not served here): a stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { Pose p = poses.peek(); poses.push(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void m_85836_() { pushPose(); }
    /**
     * Throws instead of removing the base pose; Minecraft pops without this check.
     */
    public void popPose() { if (poses.size() == 1) throw new IllegalStateException("popPose with an empty stack"); poses.pop(); }
    public void m_85849_() { popPose(); }
    public Pose last() { return poses.peek(); }
    public Pose m_85850_() { return last(); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void m_85837_(double x, double y, double z) { translate(x, y, z); }
    public void translate(float x, float y, float z) { poses.peek().pose.translate(x, y, z); }
    public void m_252880_(float x, float y, float z) { translate(x, y, z); }
    public void scale(float x, float y, float z) {
        Pose p = poses.peek();
        p.pose.scale(x, y, z);
        // Rescales the normal by plain inverses; Minecraft leaves it for a positive uniform scale
        // and cube-root-normalises otherwise.
        if (x != 0 && y != 0 && z != 0) p.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }
    public void m_85841_(float x, float y, float z) { scale(x, y, z); }
    public void mulPose(Quaternionf q) { Pose p = poses.peek(); p.pose.rotate(q); p.normal.rotate(q); }
    public void m_252781_(Quaternionf q) { mulPose(q); }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix4f m_252922_() { return pose(); }
        public Matrix3f normal() { return normal; }
        public Matrix3f m_252943_() { return normal(); }
    }
}
