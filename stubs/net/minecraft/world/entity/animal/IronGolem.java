// Stand-in for Minecraft's IronGolem (not served here): only what hexlove calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }

    /** registerGoals: the host runs it once, as the golem is made; it attacks its target. */
    @Override protected void m_8099_() {
        super.m_8099_();
        // This is the only goal added; Minecraft's iron golem also adds movement and target goals.
        goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.0, true));
    }
    private boolean playerCreated;
    public boolean isPlayerCreated() { return playerCreated; }
    public void setPlayerCreated(boolean created) { playerCreated = created; }
    public void m_28887_(boolean created) { setPlayerCreated(created); }
}
