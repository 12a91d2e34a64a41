// Stand-in for Minecraft's Bee (not served here): only what hexlove calls. An angry bee that has not stung chases its
// target and stings it once; anger counts down.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;

public class Bee extends Animal {
    private boolean hasStung;
    private int remainingAngerTime;
    private UUID persistentAngerTarget;

    public Bee(EntityType<? extends Bee> type, Level level) { super(type, level); }

    /** registerGoals: an angry bee that has not stung yet attacks its target. */
    @Override protected void m_8099_() {
        super.m_8099_();
        goalSelector.addGoal(0, new MeleeAttackGoal(this, 1.4, true) {
            @Override public boolean canUse() { return isAngry() && !hasStung() && super.canUse(); }
        });
    }

    public boolean hasStung() { return hasStung; }
    public boolean m_27857_() { return hasStung(); }
    public boolean isAngry() { return remainingAngerTime > 0; }
    public void setRemainingPersistentAngerTime(int ticks) { remainingAngerTime = ticks; }
    public void m_7870_(int ticks) { setRemainingPersistentAngerTime(ticks); }
    public UUID getPersistentAngerTarget() { return persistentAngerTarget; }
    public void setPersistentAngerTarget(UUID target) { persistentAngerTarget = target; }
    public void m_6925_(UUID target) { setPersistentAngerTarget(target); }

    /** doHurtTarget: a sting that lands uses the bee's sting up and calms it. */
    @Override public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // There is no poison here and the bee never dies of its sting; the game poisons on normal
        // and hard difficulty and the bee later dies.
        if (hit) { hasStung = true; remainingAngerTime = 0; persistentAngerTarget = null; setTarget(null); }
        return hit;
    }

    @Override public void tick() {
        super.tick();
        if (!level().isClientSide && remainingAngerTime > 0) remainingAngerTime--;
    }
}
