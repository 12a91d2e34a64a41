// Stand-in for Minecraft's DataGenerator (with Forge's addProvider) (not served here): runs its providers into one pack folder.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) { this.packOutput = new PackOutput(outputFolder); }

    public PackOutput getPackOutput() { return packOutput; }

    /** Makes the provider over this generator's output; it runs with the others only if [run]. */
    public <T extends DataProvider> T addProvider(boolean run, DataProvider.Factory<T> factory) {
        T provider = factory.create(packOutput);
        if (run) providers.add(provider);
        return provider;
    }

    /** Runs every provider and waits for its files. */
    public void run() {
        // Every file is rewritten through NO_CACHE; the game keeps a hash cache and skips files
        // that did not change.
        for (DataProvider provider : providers) provider.run(CachedOutput.NO_CACHE).join();
    }
}
