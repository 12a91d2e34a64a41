// Stand-in for Minecraft's Animal (not served here): love time for breeding.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected int inLoveTime;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public int getInLoveTime() { return inLoveTime; }
    public void setInLoveTime(int t) { inLoveTime = t; }
    public boolean isInLove() { return inLoveTime > 0; }
    @Override public void tick() { super.tick(); if (inLoveTime > 0) inLoveTime--; }
    public void m_27601_(int t) { setInLoveTime(t); }
}
