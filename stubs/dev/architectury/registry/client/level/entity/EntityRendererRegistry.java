// Stand-in for Architectury's EntityRendererRegistry (not served here): collects each type's renderer and, as on Forge, hands them
// to the game in EntityRenderersEvent.RegisterRenderers, listened for on Architectury's own mod bus; later registrations are never used.
package dev.architectury.registry.client.level.entity;

import dev.architectury.platform.forge.EventBuses;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

public final class EntityRendererRegistry {
    private static final Map<Supplier<? extends EntityType<?>>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();

    static {
        EventBuses.onRegistered("architectury", bus -> bus.addListener(EntityRenderersEvent.RegisterRenderers.class, EntityRendererRegistry::handOver));
    }

    private EntityRendererRegistry() {}

    public static <T extends Entity> void register(Supplier<? extends EntityType<? extends T>> type, EntityRendererProvider<T> provider) {
        RENDERERS.put(type, provider);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handOver(EntityRenderersEvent.RegisterRenderers event) {
        RENDERERS.forEach((type, provider) -> event.registerEntityRenderer((EntityType) type.get(), (EntityRendererProvider) provider));
    }
}
