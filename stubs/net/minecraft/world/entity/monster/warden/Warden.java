// Stand-in for Minecraft's Warden (not served here): only what hexlove calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Ticks no brain in its server AI step, unlike Minecraft's warden.
 */
public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }

    /** customServerAiStep: the host runs it from the mob's server AI step, after its goals. */
    @Override protected void m_8024_() { super.m_8024_(); }
}
