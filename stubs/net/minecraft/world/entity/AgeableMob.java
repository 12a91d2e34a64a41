// Stand-in for Minecraft's AgeableMob (not served here): age below zero is a baby.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public int getAge() { return age; }
    /**
     * Plain field: unlike the game, no baby flag is synced and the size is not refreshed.
     */
    public void setAge(int a) { age = a; }
    public boolean isBaby() { return age < 0; }
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.putInt("Age", age); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); age = tag.getInt("Age"); }
    @Override public void tick() {
        super.tick();
        if (!level().isClientSide && isAlive()) { if (age < 0) age++; else if (age > 0) age--; }
    }
}
