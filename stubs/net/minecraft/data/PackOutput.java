// Stand-in for Minecraft's PackOutput (not served here): the folder a data run writes its pack into.
package net.minecraft.data;

import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) { this.outputFolder = outputFolder; }

    public Path getOutputFolder() { return outputFolder; }

    /** Files of one [kind] (e.g. "tags/action") in the data or resource pack: <target>/<namespace>/<kind>/<path>.json. */
    public PathProvider createPathProvider(Target target, String kind) {
        Path root = outputFolder.resolve(target == Target.DATA_PACK ? "data" : "assets");
        return new PathProvider(root, kind);
    }

    public enum Target { DATA_PACK, RESOURCE_PACK }

    public static final class PathProvider {
        private final Path root;
        private final String kind;

        PathProvider(Path root, String kind) { this.root = root; this.kind = kind; }

        public Path json(ResourceLocation id) { return root.resolve(id.getNamespace()).resolve(kind).resolve(id.getPath() + ".json"); }
    }
}
