// Stand-in for Architectury's ColorHandlerRegistry (not served here): only what hexlove calls.
package dev.architectury.registry.client.rendering;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;

public final class ColorHandlerRegistry {
    private ColorHandlerRegistry() {}

    public static void registerItemColors(ItemColor color, ItemLike... items) { Minecraft.getInstance().getItemColors().register(color, items); }
}
