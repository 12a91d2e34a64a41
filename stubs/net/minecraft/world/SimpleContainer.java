// Stand-in for Minecraft's SimpleContainer (not served here): a fixed list of stacks; changes go through setChanged.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { items = NonNullList.m_122780_(size, ItemStack.EMPTY); }

    @Override public int m_6643_() { return getContainerSize(); }
    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return getItem(slot); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    @Override public ItemStack m_7407_(int slot, int count) { return removeItem(slot, count); }
    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack taken = getItem(slot).m_41620_(count);
        if (!taken.isEmpty()) m_6596_();
        return taken;
    }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = getItem(slot); items.set(slot, ItemStack.EMPTY); return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { setItem(slot, stack); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); m_6596_(); }
    @Override public void m_6596_() { setChanged(); }
    /**
     * This does nothing here, unlike Minecraft, where setChanged tells every added listener.
     */
    @Override public void setChanged() {}
}
