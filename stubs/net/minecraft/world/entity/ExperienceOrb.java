// Stand-in for Minecraft's ExperienceOrb (not served here): only what hexlove's host needs; an orb carrying an amount of experience.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }
    @Override protected void m_8097_() {}
    /**
     * Stored as an int here; Minecraft saves Value as a short, along with the orb's age, health
     * and count.
     */
    @Override protected void m_7378_(CompoundTag tag) { value = tag.getInt("Value"); }
    @Override protected void m_7380_(CompoundTag tag) { tag.putInt("Value", value); }
}
