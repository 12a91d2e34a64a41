// Stand-in for Minecraft's Arrow (not served here): only what hexlove calls; launched from its shooter's eyes.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Arrow extends Projectile {

    public Arrow(Level level, LivingEntity shooter) {
        super(EntityType.ARROW, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
    }
}
