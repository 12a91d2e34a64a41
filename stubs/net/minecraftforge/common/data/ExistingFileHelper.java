// Stand-in for Forge's ExistingFileHelper (not served here): which generated files a data run knows of.
package net.minecraftforge.common.data;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class ExistingFileHelper {
    private final Set<String> generated = new HashSet<>();

    /** Records that the run writes <namespace>/<pathPrefix>/<path><pathSuffix>. */
    public void trackGenerated(ResourceLocation loc, String pathSuffix, String pathPrefix) { generated.add(file(loc, pathSuffix, pathPrefix)); }

    /**
     * Only tracked files count here; Forge also checks the existing resources given at launch.
     */
    public boolean exists(ResourceLocation loc, String pathSuffix, String pathPrefix) { return generated.contains(file(loc, pathSuffix, pathPrefix)); }

    private static String file(ResourceLocation loc, String suffix, String prefix) { return loc.getNamespace() + "/" + prefix + "/" + loc.getPath() + suffix; }
}
