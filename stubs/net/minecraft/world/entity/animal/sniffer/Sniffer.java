// Stand-in for Minecraft's Sniffer (not served here): only what hexlove calls.
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Ticks no brain in its server AI step, unlike Minecraft's sniffer.
 */
public class Sniffer extends Animal {
    public Sniffer(EntityType<? extends Sniffer> type, Level level) { super(type, level); }

    /** customServerAiStep: the host runs it from the mob's server AI step, after its goals. */
    @Override protected void m_8024_() { super.m_8024_(); }
}
