// Stand-in for Minecraft's Slot (not served here): one container index shown at a position in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The menu calls the SRG names; each one's default runs the Mojang-named member, which a subclass may override. */
public class Slot {
    public final Container container, f_40218_;
    private final int slot;
    public final int x, y, f_40220_, f_40221_;
    /**
     * Minecraft's Slot has one index field; here index and f_40219_ are separate, addSlot sets
     * both, and any other write updates only one.
     */
    public int index, f_40219_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = this.f_40218_ = container; this.slot = slot; this.x = this.f_40220_ = x; this.y = this.f_40221_ = y;
    }

    public int getContainerSlot() { return slot; }
    public ItemStack m_7993_() { return getItem(); }
    public ItemStack getItem() { return container.m_8020_(slot); }
    public boolean m_6657_() { return hasItem(); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    public void m_5852_(ItemStack stack) { set(stack); }
    public void set(ItemStack stack) { container.m_6836_(slot, stack); setChanged(); }
    public void m_269060_(ItemStack stack) { setByPlayer(stack); }
    public void setByPlayer(ItemStack stack) { set(stack); }
    public void m_6654_() { setChanged(); }
    public void setChanged() { container.m_6596_(); }
    public boolean m_5857_(ItemStack stack) { return mayPlace(stack); }
    public boolean mayPlace(ItemStack stack) { return true; }
    public boolean m_8010_(Player player) { return mayPickup(player); }
    public boolean mayPickup(Player player) { return true; }
    public void m_142406_(Player player, ItemStack stack) { onTake(player, stack); }
    public void onTake(Player player, ItemStack stack) { setChanged(); }
    public int m_6641_() { return getMaxStackSize(); }
    public int getMaxStackSize() { return container.m_6893_(); }
    public int getMaxStackSize(ItemStack stack) { return Math.min(m_6641_(), stack.getItem() == null ? 64 : stack.getItem().getMaxStackSize()); }
    public ItemStack m_6201_(int count) { return remove(count); }
    public ItemStack remove(int count) { return container.m_7407_(slot, count); }
}
