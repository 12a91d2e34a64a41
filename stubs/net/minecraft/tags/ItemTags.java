// Stand-in for Minecraft's ItemTags (not served here): only the tags hexlove names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    /** Bee food (ThreadDiet). */
    public static final TagKey<Item> f_13149_ = TagKey.create(Registries.ITEM, new ResourceLocation("flowers"));
    /** What a gold hoarder picks up (HoardGoldGoal). */
    public static final TagKey<Item> f_13151_ = TagKey.create(Registries.ITEM, new ResourceLocation("piglin_loved"));
}
