// Stand-in for Minecraft's TagKey (not served here): only what hexlove calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named tag of one registry. Its members are the ids listed in the data pack file
 * data/<ns>/tags/<registry folder>/<path>.json on the classpath (entries starting with # include that tag), read on first use.
 */
public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private Set<ResourceLocation> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return create(registry, location); }

    public ResourceLocation location() { return location; }
    public ResourceLocation f_203868_() { return location; }
    public ResourceKey<? extends Registry<T>> registry() { return registry; }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        // Members are read from classpath json once and kept here, unlike Minecraft, which binds
        // tags to registry holders when data packs load.
        if (members == null) members = load(registry.location().getPath(), location, new HashSet<>());
        return id != null && members.contains(id);
    }

    private static Set<ResourceLocation> load(String registryPath, ResourceLocation tag, Set<ResourceLocation> into) {
        String folder = switch (registryPath) { case "item" -> "items"; case "block" -> "blocks"; case "entity_type" -> "entity_types"; case "fluid" -> "fluids"; default -> registryPath; };
        String file = "/data/" + tag.getNamespace() + "/tags/" + folder + "/" + tag.getPath() + ".json";
        // Only the first matching classpath file is read, unlike Minecraft, which merges that tag
        // across data packs.
        try (InputStream in = TagKey.class.getResourceAsStream(file)) {
            if (in == null) return into;
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
                String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (v.startsWith("#")) load(registryPath, new ResourceLocation(v.substring(1)), into);
                else into.add(new ResourceLocation(v));
            }
        } catch (java.io.IOException ex) { throw new IllegalStateException("Cannot read tag " + file, ex); }
        return into;
    }

    @Override public boolean equals(Object o) { return o instanceof TagKey<?> t && t.registry == registry && t.location.equals(location); }
    @Override public int hashCode() { return location.hashCode(); }
    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
