// Stand-in for Minecraft's ItemProperties (not served here): item model properties by item and name.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties() {}

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(name, function);
    }
    public static ClampedItemPropertyFunction getProperty(Item item, ResourceLocation name) {
        // Only registered properties are found; Minecraft also answers generic ones such as
        // damaged and lefthanded.
        return PROPERTIES.getOrDefault(item, Map.of()).get(name);
    }
}
