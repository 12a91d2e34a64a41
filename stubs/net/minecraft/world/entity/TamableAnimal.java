// Stand-in for Minecraft's TamableAnimal (not served here): tame state, owner and sitting.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    /**
     * Plain fields here; the game keeps these in synced entity data.
     */
    private boolean tame, orderedToSit;
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean isTame() { return tame; }
    public void setTame(boolean t) { tame = t; }
    public void m_7105_(boolean t) { setTame(t); }
    public UUID getOwnerUUID() { return ownerUUID; }
    public UUID m_21805_() { return getOwnerUUID(); }
    public void setOwnerUUID(UUID id) { ownerUUID = id; }
    public void m_21816_(UUID id) { setOwnerUUID(id); }
    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean s) { orderedToSit = s; }
    public void m_21839_(boolean s) { setOrderedToSit(s); }
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (ownerUUID != null) tag.putUUID("Owner", ownerUUID); tag.putBoolean("Sitting", orderedToSit); }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.hasUUID("Owner")) { ownerUUID = tag.getUUID("Owner"); tame = true; }
        orderedToSit = tag.getBoolean("Sitting");
    }
    /** tame (the world-affection mixin injects this name) */
    public void m_21828_(net.minecraft.world.entity.player.Player player) { setTame(true); setOwnerUUID(player.getUUID()); }
    /**
     * Unlike the game, taming here fires no tame-animal advancement for a server player.
     */
    public void tame(net.minecraft.world.entity.player.Player player) { m_21828_(player); }
}
