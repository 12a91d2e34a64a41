// Stand-in for Minecraft's PathNavigation (not served here): no pathfinding; a move steps the mob straight toward its goal each tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private Vec3 goal;
    protected double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) { goal = new Vec3(x, y, z); this.speed = speed; return true; }
    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity e, double speed) { return m_26519_(e.getX(), e.getY(), e.getZ(), speed); }
    /** stop */
    public void m_26573_() { goal = null; }
    /** isDone */
    public boolean m_26571_() { return goal == null; }
    public Vec3 getTargetPos() { return goal; }

    /** One tick: a step of the mob's speed times the move speed toward the goal; done on arrival. */
    public void tick() {
        if (goal == null) return;
        Vec3 to = goal.subtract(mob.position());
        double step = speed * mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        if (to.length() <= Math.max(step, 0.5)) { mob.setPos(goal.x, goal.y, goal.z); goal = null; return; }
        Vec3 next = mob.position().add(to.normalize().scale(step));
        mob.setPos(next.x, next.y, next.z);
    }
    /** isInProgress */
    public boolean m_26572_() { return goal != null; }
    public void stop() { m_26573_(); }
    public boolean moveTo(double x, double y, double z, double speed) { return m_26519_(x, y, z, speed); }
    public boolean moveTo(Entity e, double speed) { return m_5624_(e, speed); }
}
