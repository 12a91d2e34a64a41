// Stand-in for Minecraft's Snowball (not served here): only what hexlove calls; launched from its shooter's eyes.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Snowball extends Projectile {

    public Snowball(Level level, LivingEntity shooter) {
        super(EntityType.SNOWBALL, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
    }
}
