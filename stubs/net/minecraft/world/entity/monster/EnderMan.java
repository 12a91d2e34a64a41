// Stand-in for Minecraft's EnderMan (not served here): only what hexlove calls; it teleports away when hurt.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }

    /** teleport(x, y, z): moves there; true when it moved. */
    public boolean m_32543_(double x, double y, double z) {
        teleportTo(x, y, z);
        return true;
    }

    /** A hit it survives sends it up to 32 blocks away on each horizontal axis. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        // Every surviving hit teleports it at the same height, while Minecraft's enderman shifts
        // height and teleports only sometimes.
        if (hit && isAlive()) m_32543_(getX() + (random.nextDouble() - 0.5) * 64, getY(), getZ() + (random.nextDouble() - 0.5) * 64);
        return hit;
    }
}
