// Stand-in for Minecraft's BuiltInRegistries (not served here): map-backed registries the mod fills.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
}
