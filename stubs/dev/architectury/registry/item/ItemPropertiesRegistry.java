// Stand-in for Architectury's ItemPropertiesRegistry (not served here): only what hexlove calls.
package dev.architectury.registry.item;

import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemPropertiesRegistry {
    private ItemPropertiesRegistry() {}

    public static ClampedItemPropertyFunction register(ItemLike item, ResourceLocation name, ClampedItemPropertyFunction function) {
        ItemProperties.register(item.m_5456_(), name, function);
        return function;
    }
}
