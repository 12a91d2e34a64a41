// Stand-in for Architectury's EntityAttributeRegistry (not served here): collects each living type's attributes and, as on Forge, gives
// them to the game in EntityAttributeCreationEvent, listened for on Architectury's own mod bus.
package dev.architectury.registry.level.entity;

import dev.architectury.platform.forge.EventBuses;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;

public final class EntityAttributeRegistry {
    private static final Map<Supplier<? extends EntityType<? extends LivingEntity>>, Supplier<AttributeSupplier.Builder>> ATTRIBUTES = new LinkedHashMap<>();

    static {
        EventBuses.onRegistered("architectury", bus -> bus.addListener(EntityAttributeCreationEvent.class,
            event -> ATTRIBUTES.forEach((type, attribute) -> event.put(type.get(), attribute.get().build()))));
    }

    private EntityAttributeRegistry() {}

    public static void register(Supplier<? extends EntityType<? extends LivingEntity>> type, Supplier<AttributeSupplier.Builder> attribute) {
        ATTRIBUTES.put(type, attribute);
    }
}
