// Stand-in for Minecraft's Container (not served here): slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();
    ItemStack m_8020_(int slot);
    ItemStack m_7407_(int slot, int count);
    ItemStack m_8016_(int slot);
    void m_6836_(int slot, ItemStack stack);
    void m_6596_();
    /**
     * Defaults to true here, unlike Minecraft, where stillValid has no default.
     */
    default boolean m_6542_(Player player) { return true; }
    default int m_6893_() { return 64; }

    default int getContainerSize() { return m_6643_(); }
    default ItemStack getItem(int slot) { return m_8020_(slot); }
    default ItemStack removeItem(int slot, int count) { return m_7407_(slot, count); }
    default void setItem(int slot, ItemStack stack) { m_6836_(slot, stack); }
    void setChanged();
    /** isEmpty */
    default boolean m_7983_() { return isEmpty(); }
    default boolean isEmpty() { for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).isEmpty()) return false; return true; }
    /** clearContent */
    default void m_6211_() { clearContent(); }
    default void clearContent() { for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.EMPTY); }
    /** canPlaceItem: whether a hopper or menu may put [stack] into [slot]. */
    default boolean m_7013_(int slot, ItemStack stack) { return canPlaceItem(slot, stack); }
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
}
