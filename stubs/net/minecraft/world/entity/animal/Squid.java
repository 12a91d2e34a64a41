// Stand-in for Minecraft's Squid (not served here): only what hexlove calls; it swims along its motion each tick.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Squid extends PathfinderMob {
    public Squid(EntityType<? extends Squid> type, Level level) { super(type, level); }

    /** aiStep: one stroke along its motion. */
    public void m_8107_() { setPos(position().add(getDeltaMovement())); }
}
