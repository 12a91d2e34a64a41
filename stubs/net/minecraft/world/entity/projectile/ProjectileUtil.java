// Stand-in for Minecraft's ProjectileUtil (not served here): only what hexlove calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** getEntityHitResult: the entity in [box] whose (slightly grown) box the segment from -> to enters first, or null. */
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : level.getEntities(projectile, box, filter)) {
            var at = e.getBoundingBox().inflate(0.3).m_82371_(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < bestD) { bestD = from.distanceToSqr(at.get()); best = new EntityHitResult(e, at.get()); }
        }
        return best;
    }
}
