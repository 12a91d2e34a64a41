// Stand-in for Fabric API's DataGeneratorEntrypoint (not served here): only what hexlove implements.
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator generator);
}
