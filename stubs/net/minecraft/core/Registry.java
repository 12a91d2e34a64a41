// Stand-in for Minecraft's Registry (not served here): only what hexlove calls. Map-backed, filled by registrations.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public ResourceLocation m_7981_(T value) { return getKey(value); }
    /**
     * An unknown id gives null in every registry here, items and blocks too, where the game's
     * defaulted registries give their default entry, air.
     */
    public T get(ResourceLocation id) { return byId.get(id); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<T> m_6612_(ResourceLocation id) { return getOptional(id); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    @Override public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
    /** This registry as a data run reads it: the keys of its entries. */
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<T>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
            @Override public java.util.stream.Stream<ResourceKey<T>> listElementIds() { return byId.keySet().stream().map(id -> ResourceKey.create(key, id)); }
        };
    }
    /** entrySet: each registered value under its key. */
    public Set<java.util.Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<java.util.Map.Entry<ResourceKey<T>, T>> out = new java.util.LinkedHashSet<>();
        byId.forEach((id, v) -> out.add(java.util.Map.entry(ResourceKey.create(key, id), v)));
        return out;
    }
    public Set<java.util.Map.Entry<ResourceKey<T>, T>> m_6579_() { return entrySet(); }
}
