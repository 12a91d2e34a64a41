// Stand-in for Minecraft's TagsProvider (with Forge's existingFileHelper) (not served here): only what hexlove calls and overrides.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

/**
 * Writes the tags addTags builds as data/<namespace>/tags/<registry path>/<tag>.json. Every entry must be in the
 * registry the lookup provider gives, or the run fails.
 */
public abstract class TagsProvider<T> implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final String folder;
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final Map<ResourceLocation, TagAppender<T>> builders = new LinkedHashMap<>();
    /** Set by whoever has one (Forge's data run); generated tags are tracked in it. */
    protected ExistingFileHelper existingFileHelper;

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        // Uses the registry's path alone, so a modded registry's tags land under tags/<path>;
        // Forge puts them under tags/<namespace>/<path> for every namespace but minecraft.
        this.folder = "tags/" + registryKey.location().getPath();
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, folder);
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    protected TagAppender<T> tag(TagKey<T> tag) { return builders.computeIfAbsent(tag.location(), k -> new TagAppender<>()); }

    @Override public String getName() { return "Tags for " + registryKey.location(); }

    @Override public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenCompose(provider -> {
            builders.clear();
            addTags(provider);
            Set<ResourceKey<T>> known = provider.lookupOrThrow(registryKey).listElementIds().collect(Collectors.toSet());
            List<CompletableFuture<?>> writes = new ArrayList<>();
            builders.forEach((id, appender) -> {
                List<ResourceKey<T>> missing = appender.entries.stream().filter(e -> !known.contains(e)).toList();
                if (!missing.isEmpty()) throw new IllegalArgumentException("Couldn't define tag " + id + " as it is missing following references: " + missing);
                JsonArray values = new JsonArray();
                appender.entries.forEach(e -> values.add(e.location().toString()));
                JsonObject json = new JsonObject();
                // Always written, even as false, where the game's tag files leave replace out
                // unless it is true.
                json.addProperty("replace", false);
                json.add("values", values);
                if (existingFileHelper != null) existingFileHelper.trackGenerated(id, ".json", folder);
                writes.add(DataProvider.saveStable(output, json, pathProvider.json(id)));
            });
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    public static class TagAppender<T> {
        private final List<ResourceKey<T>> entries = new ArrayList<>();

        @SafeVarargs
        public final TagAppender<T> add(ResourceKey<T>... keys) {
            entries.addAll(List.of(keys));
            return this;
        }
    }
}
