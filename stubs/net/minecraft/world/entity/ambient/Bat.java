// Stand-in for Minecraft's Bat (not served here): only what hexlove calls.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The game's roosting and wandering flight are absent here.
 */
public class Bat extends Mob {
    public Bat(EntityType<? extends Bat> type, Level level) { super(type, level); }

    /** customServerAiStep: the host runs it from the mob's server AI step, after its goals. */
    @Override protected void m_8024_() { super.m_8024_(); }
}
