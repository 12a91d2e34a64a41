// Stand-in for Minecraft's Camera (not served here): a position and a yaw/pitch rotation.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;

    public void setup(Vec3 position, float yRot, float xRot) { this.position = position; this.yRot = yRot; this.xRot = xRot; }
    public Vec3 getPosition() { return position; }
    public Vec3 m_90583_() { return getPosition(); }
    /** rotation */
    public Quaternionf rotation() { return new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F); }
    /**
     * Like rotation(), this builds a new quaternion on each call, whereas Minecraft's Camera
     * returns its own instance, which later setups change.
     */
    public Quaternionf m_253121_() { return rotation(); }
    /** getLookVector */
    public Vector3f getLookVector() { return new Vector3f(0.0F, 0.0F, 1.0F).rotate(rotation()); }
    public Vector3f m_253058_() { return getLookVector(); }
}
