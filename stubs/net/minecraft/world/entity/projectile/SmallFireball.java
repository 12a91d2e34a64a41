// Stand-in for Minecraft's SmallFireball (not served here): only what hexlove calls; starts at its shooter and heads along the aim.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Fireball {

    public SmallFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(EntityType.SMALL_FIREBALL, level);
        setPos(shooter.getX(), shooter.getY(), shooter.getZ());
        // No owner is kept, unlike Minecraft's small fireball.
        setDeltaMovement(new Vec3(dx, dy, dz).normalize().scale(0.1));
    }
}
