// Stand-in for Architectury's DeferredRegister (not served here): only what hexlove calls.
package dev.architectury.registry.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Collects entries under a mod id; register() runs each supplier once, in order, and puts the result into the host
 * registry that the key names (one of BuiltInRegistries').
 */
public final class DeferredRegister<T> {
    private final String modId;
    private final Registry<T> registry;
    private final Map<ResourceLocation, Supplier<? extends T>> pending = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(String modId, Registry<T> registry) { this.modId = modId; this.registry = registry; }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, lookup(key));
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        return register(new ResourceLocation(modId, id), supplier);
    }

    public <R extends T> RegistrySupplier<R> register(ResourceLocation id, Supplier<? extends R> supplier) {
        if (pending.put(id, supplier) != null) throw new IllegalArgumentException("Duplicate entry " + id);
        return new RegistrySupplier<>(registry, id);
    }

    public void register() {
        if (registered) throw new IllegalStateException("DeferredRegister for " + modId + " in " + registry.key().location() + " is already registered");
        registered = true;
        // Entries go into the registry at once, during this call, whereas Architectury on Forge
        // waits for the mod bus's registry event.
        pending.forEach((id, supplier) -> Registry.register(registry, id, supplier.get()));
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> lookup(ResourceKey<Registry<T>> key) {
        Registry<?> added = BuiltInRegistries.REGISTRY.get(key.location());
        if (added != null) return (Registry<T>) added;
        for (Field f : BuiltInRegistries.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !Registry.class.isAssignableFrom(f.getType())) continue;
            try {
                Registry<?> r = (Registry<?>) f.get(null);
                if (r.key() == key) return (Registry<T>) r;
            } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
        throw new IllegalArgumentException("No registry for " + key);
    }
}
