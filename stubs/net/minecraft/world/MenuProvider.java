// Stand-in for Minecraft's MenuProvider (not served here): what MenuRegistry.openMenu builds a menu from.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Implementers override one name of each pair; each name reads the other. */
public interface MenuProvider {
    default Component m_5446_() { return getDisplayName(); }
    default Component getDisplayName() { return m_5446_(); }
    default AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) { return createMenu(containerId, inventory, player); }
    default AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) { return m_7208_(containerId, inventory, player); }
}
