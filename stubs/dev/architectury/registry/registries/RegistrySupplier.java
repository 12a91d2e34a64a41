// Stand-in for Architectury's RegistrySupplier (not served here): only what hexlove calls.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** A handle on one registry entry; get() reads the host registry and fails until the entry is registered. */
public final class RegistrySupplier<T> implements Supplier<T> {
    private final Registry<? super T> registry;
    private final ResourceLocation id;

    RegistrySupplier(Registry<? super T> registry, ResourceLocation id) { this.registry = registry; this.id = id; }

    public ResourceLocation getId() { return id; }
    public boolean isPresent() { return registry.containsKey(id); }

    @SuppressWarnings("unchecked")
    @Override public T get() {
        if (!isPresent()) throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        return (T) registry.get(id);
    }
}
