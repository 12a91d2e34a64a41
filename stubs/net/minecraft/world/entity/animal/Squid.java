// Stand-in for Minecraft's Squid (not served here): only what hexlove calls; it swims along its motion each AI step.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Travel shifts the position by its motion with no collision, unlike Minecraft's squid, which
 * moves with collision.
 */
public class Squid extends PathfinderMob {
    public Squid(EntityType<? extends Squid> type, Level level) { super(type, level); }

    /** aiStep: the living entity's, ending in its stroke. */
    @Override public void m_8107_() { super.m_8107_(); }
    /** travel: one stroke along its motion. */
    @Override public void m_7023_(net.minecraft.world.phys.Vec3 input) { setPos(position().add(getDeltaMovement())); }
}
