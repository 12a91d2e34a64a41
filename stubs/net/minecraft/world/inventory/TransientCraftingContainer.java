// Stand-in for Minecraft's TransientCraftingContainer (not served here): the crafting grid of a crafting menu.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

/**
 * Ignores the menu argument, which Minecraft's version notifies when the grid changes.
 */
public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
    private final int width, height;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) { super(width * height); this.width = width; this.height = height; }

    @Override public int m_39347_() { return width; }
    @Override public int m_39346_() { return height; }
}
