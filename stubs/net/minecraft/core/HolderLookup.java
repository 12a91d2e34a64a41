// Stand-in for Minecraft's HolderLookup (not served here): the registries a data run reads, by key.
package net.minecraft.core;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    /** The keys of every entry. */
    Stream<ResourceKey<T>> listElementIds();

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);

        @SuppressWarnings("unchecked")
        static Provider create(Stream<RegistryLookup<?>> lookups) {
            Map<ResourceKey<?>, RegistryLookup<?>> byKey = lookups.collect(Collectors.toMap(RegistryLookup::key, l -> l));
            return new Provider() {
                @Override public <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
                    RegistryLookup<?> lookup = byKey.get(key);
                    if (lookup == null) throw new IllegalStateException("Missing registry: " + key);
                    return (RegistryLookup<T>) lookup;
                }
            };
        }
    }
}
