// Stand-in for Minecraft's ItemEntity (not served here): only what hexlove calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack lying in the world. */
public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() { return item; }
    public ItemStack m_32055_() { return getItem(); }
    public void setItem(ItemStack stack) { item = stack; }

    @Override protected void m_8097_() {}
    /**
     * Nothing is saved or loaded, unlike Minecraft's item entity, which stores its stack, age and
     * pickup delay.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    /** Ticks before a player may pick the item up; the default delay is 10. */
    public int pickupDelay;
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void m_32060_() { setDefaultPickUpDelay(); }
}
