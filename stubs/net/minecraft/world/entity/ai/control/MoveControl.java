// Stand-in for Minecraft's MoveControl (not served here): a wanted position and speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;

    public MoveControl(Mob mob) { this.mob = mob; }

    /** setWantedPosition */
    public void m_6849_(double x, double y, double z, double speed) { wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed; }
    /**
     * Empty here; the game's tick steers the mob toward the wanted position.
     */
    public void tick() {}
    public void setWantedPosition(double x, double y, double z, double speed) { m_6849_(x, y, z, speed); }
}
