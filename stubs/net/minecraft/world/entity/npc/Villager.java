// Stand-in for Minecraft's Villager (not served here): only what hexlove calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Ticks no brain or trades in its server AI step, unlike Minecraft's villager.
 */
public class Villager extends AgeableMob {
    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    /** customServerAiStep: the host runs it from the mob's server AI step, after its goals. */
    @Override protected void m_8024_() { super.m_8024_(); }
}
