// Stand-in for Forge's ModList (not served here): the mod ids the stand-in host loaded.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
    /** The host's part: a mod it loads. */
    public void add(String modId) { loaded.add(modId); }
    /** The host's part: a mod it no longer loads. */
    public void remove(String modId) { loaded.remove(modId); }
}
