// Stand-in for Minecraft's Projectile (not served here): an owner and a shot along a direction.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity e) { owner = e; }
    /** shoot: flies along (x, y, z) at [velocity], spread by up to [inaccuracy] hundredths. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.01 * inaccuracy;
        // A uniform jitter replaces Minecraft's triangular spread, and the projectile's rotation
        // is not turned to face its flight.
        Vec3 jitter = new Vec3(level().random.nextDouble() - 0.5, level().random.nextDouble() - 0.5, level().random.nextDouble() - 0.5).scale(2 * spread);
        setDeltaMovement(new Vec3(x, y, z).normalize().add(jitter).scale(velocity));
    }
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) { shoot(x, y, z, velocity, inaccuracy); }
    @Override protected void m_8097_() {}
    /**
     * Nothing is saved or loaded, unlike Minecraft's projectile, which stores its owner's id.
     */
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {}
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {}
    /** shootFromRotation: shoots along the direction of pitch [xRot] and yaw [yRot] (degrees), plus the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        double p = Math.toRadians(xRot), y = Math.toRadians(yRot);
        shoot(-Math.sin(y) * Math.cos(p), -Math.sin(Math.toRadians(xRot + zRot)), Math.cos(y) * Math.cos(p), velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }
}
