// Stand-in for Minecraft's Inventory (not served here): 36 main slots (9 hotbar), armour and off-hand; the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final NonNullList<ItemStack> items = NonNullList.m_122780_(36, ItemStack.EMPTY), f_35974_ = items;
    public final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.EMPTY), f_35975_ = armor;
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.EMPTY), f_35976_ = offhand;
    public final Player player;
    public int selected, f_35977_;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return items.get(selected); }
    public ItemStack m_36056_() { return getSelected(); }
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    public ItemStack getItem(int slot) {
        if (slot < items.size()) return items.get(slot);
        slot -= items.size();
        return slot < armor.size() ? armor.get(slot) : offhand.get(slot - armor.size());
    }
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) { items.set(slot, stack); return; }
        slot -= items.size();
        if (slot < armor.size()) armor.set(slot, stack); else offhand.set(slot - armor.size(), stack);
    }
    /** add: merges into matching stacks, then the first empty slot; false when nothing fitted. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Merges into main slots in index order only; Minecraft's inventory first tries the
        // selected slot and the off-hand.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.m_41728_(s, stack)) {
                int n = Math.min(stack.getCount(), s.getItem().getMaxStackSize() - s.getCount());
                if (n > 0) { s.setCount(s.getCount() + n); stack.shrink(n); }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) { items.set(i, stack.copy()); stack.setCount(0); }
        }
        // True only when the whole stack fitted, while Minecraft's inventory returns true when any
        // part was added and swallows the stack for an instabuild player.
        return stack.isEmpty();
    }
    public boolean m_36054_(ItemStack stack) { return add(stack); }
    @Override public int m_6643_() { return getContainerSize(); }
    @Override public ItemStack m_8020_(int slot) { return getItem(slot); }
    @Override public ItemStack m_7407_(int slot, int count) { return removeItem(slot, count); }
    @Override public ItemStack removeItem(int slot, int count) { return getItem(slot).m_41620_(count); }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = getItem(slot); setItem(slot, ItemStack.EMPTY); return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { setItem(slot, stack); }
    @Override public void m_6596_() { setChanged(); }
    /**
     * Counts nothing, unlike Minecraft's inventory, which increments its change counter.
     */
    @Override public void setChanged() {}
}
