// Stand-in for Minecraft's NearestAttackableTargetGoal (not served here): every [interval] ticks the mob targets the
// nearest live entity of the class within its follow range that the predicate accepts.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    private final Class<T> targetType;
    private final int interval;
    private final Predicate<LivingEntity> selector;
    private T found;

    /**
     * mustSee and mustReach are ignored; the game can require sight of the target.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int interval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
        this.mob = mob; this.targetType = targetType; this.interval = interval; this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    private double range() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    @Override public boolean canUse() {
        // Tick-count based here; the game passes with one chance in interval each tick.
        if (interval > 0 && mob.f_19797_ % interval != 0) return false;
        found = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range()),
                e -> e != mob && e.isAlive() && (selector == null || selector.test(e)))
            .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return found != null;
    }
    @Override public void start() { mob.setTarget(found); }
    @Override public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive() && mob.distanceToSqr(t) <= range() * range();
    }
    @Override public void stop() { mob.setTarget(null); }
}
