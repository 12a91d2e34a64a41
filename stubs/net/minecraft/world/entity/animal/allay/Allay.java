// Stand-in for Minecraft's Allay (not served here): only what hexlove calls.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Ticks no brain in its server AI step, unlike Minecraft's allay.
 */
public class Allay extends PathfinderMob {
    public Allay(EntityType<? extends Allay> type, Level level) { super(type, level); }

    /** customServerAiStep: the host runs it from the mob's server AI step, after its goals. */
    @Override protected void m_8024_() { super.m_8024_(); }
}
