// Stand-in for Minecraft's Zombie (not served here): only what hexlove calls. It chases and strikes its target.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Zombie extends Monster implements Enemy {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    /** registerGoals: it attacks its target. */
    @Override protected void m_8099_() {
        super.m_8099_();
        // Minecraft's zombie uses its own attack goal and also adds target goals, which are not
        // added here.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
    }

    /** getMobType: undead. */
    @Override public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.UNDEAD; }
    public boolean isBaby() { return baby; }
    public void setBaby(boolean baby) { this.baby = baby; }
    public void m_6863_(boolean baby) { setBaby(baby); }
    /** isSunSensitive */
    protected boolean m_5884_() { return isSunSensitive(); }
    protected boolean isSunSensitive() { return true; }
    /** convertsInWater */
    protected boolean m_34330_() { return convertsInWater(); }
    protected boolean convertsInWater() { return true; }

    /** finalizeSpawn: the host's spawn setup; the plain zombie keeps the group data it is given. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData, CompoundTag tag) {
        return finalizeSpawn(level, difficulty, spawnType, groupData, tag);
    }
    /**
     * Returns the given data and sets nothing, unlike Minecraft's zombie, which may make it a
     * baby, give it equipment and create group data.
     */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData, CompoundTag tag) { return groupData; }
}
