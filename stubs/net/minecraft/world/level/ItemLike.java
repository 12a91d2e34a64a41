// Stand-in for Minecraft's ItemLike (not served here): what an ItemStack is made from.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
