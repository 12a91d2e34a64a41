// Stand-in for Minecraft's DimensionDataStorage (not served here): a level's saved data by name; no files, saving keeps the tags.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;

public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    /** The data under name: already loaded, else read from its saved tag, else created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) loaded.computeIfAbsent(name, n -> saved.containsKey(n) ? load.apply(saved.get(n)) : create.get());
    }

    /** Writes every dirty data to its tag and forgets the loaded objects, as a world save and reload would. */
    public void save() {
        loaded.forEach((name, data) -> { if (data.isDirty()) { saved.put(name, data.save(new CompoundTag())); data.setDirty(false); } });
        loaded.clear();
    }
}
