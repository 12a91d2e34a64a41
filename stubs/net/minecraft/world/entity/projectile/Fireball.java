// Stand-in for Minecraft's Fireball (not served here): only what hexlove calls (an `is Fireball` test).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Not a Projectile here, unlike Minecraft's fireball, so it holds no owner.
 */
public abstract class Fireball extends Entity {
    protected Fireball(EntityType<? extends Fireball> type, Level level) { super(type, level); }
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {}
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {}
}
