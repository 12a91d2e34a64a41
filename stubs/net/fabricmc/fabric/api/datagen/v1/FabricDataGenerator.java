// Stand-in for Fabric API's FabricDataGenerator (not served here): only what hexlove calls.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/** A data run whose packs hand each provider the output and the registries it reads. */
public class FabricDataGenerator extends DataGenerator {
    private final CompletableFuture<HolderLookup.Provider> registries;

    public FabricDataGenerator(Path outputFolder, CompletableFuture<HolderLookup.Provider> registries) {
        super(outputFolder);
        this.registries = registries;
    }

    public Pack createPack() { return new Pack(); }

    public final class Pack {
        public <T extends DataProvider> T addProvider(RegistryDependentFactory<T> factory) {
            return FabricDataGenerator.this.addProvider(true, output -> factory.create(output, registries));
        }

        public interface RegistryDependentFactory<T extends DataProvider> {
            T create(PackOutput output, CompletableFuture<HolderLookup.Provider> registries);
        }
    }
}
