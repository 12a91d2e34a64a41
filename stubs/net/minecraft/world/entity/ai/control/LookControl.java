// Stand-in for Minecraft's LookControl (not served here): where the mob wants to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    /** setLookAt(x, y, z) */
    public void m_24946_(double x, double y, double z) { wantedX = x; wantedY = y; wantedZ = z; lookAtCooldown = true; }
    /** setLookAt(entity, yMax, xMax) */
    public void m_24960_(Entity e, float yMax, float xMax) { m_24946_(e.getX(), e.getEyeY(), e.getZ()); }

    /** Turns the head toward the wanted point. */
    public void tick() {
        if (!lookAtCooldown) return;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        // Head yaw is set at once, with no pitch; the game turns yaw and pitch by at most the yMax
        // and xMax speeds each tick.
        mob.f_20885_ = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        lookAtCooldown = false;
    }
    /** setLookAt(x, y, z, yMax, xMax) */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { m_24946_(x, y, z); }
    public void setLookAt(Entity e, float yMax, float xMax) { m_24960_(e, yMax, xMax); }
    public void setLookAt(double x, double y, double z) { m_24946_(x, y, z); }
}
