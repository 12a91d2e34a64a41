// Stand-in for Minecraft's EntityTypeTags (not served here): tag keys of the entity type registry.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    private EntityTypeTags() {}

    public static TagKey<EntityType<?>> create(ResourceLocation id) { return TagKey.create(Registries.ENTITY_TYPE, id); }
}
