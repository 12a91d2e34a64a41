// Stand-in for Minecraft's CraftingContainer (not served here): a crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/**
 * Minecraft's CraftingContainer also declares getItems; this one has only width and height.
 */
public interface CraftingContainer extends Container {
    /** getWidth, getHeight */
    int m_39347_();
    int m_39346_();
}
