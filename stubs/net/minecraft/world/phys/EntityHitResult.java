// Stand-in for Minecraft's EntityHitResult (not served here): only what hexlove calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) { super(location); this.entity = entity; }

    @Override public Type getType() { return Type.ENTITY; }
    public Entity getEntity() { return entity; }
    public Entity m_82443_() { return getEntity(); }
}
