// Stand-in for Minecraft's SlotAccess (not served here): one item slot of an entity, read and written.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    /** No slot: holds nothing and takes nothing. */
    SlotAccess NULL = new SlotAccess() {
        @Override public ItemStack get() { return ItemStack.EMPTY; }
        @Override public boolean set(ItemStack stack) { return false; }
    };

    ItemStack get();
    boolean set(ItemStack stack);
}
