/*
 * Fabric data generation entrypoint that creates one pack and adds the HexloveActionTags provider
 * to it.
 */
package io.github.zallenex.hexlove.fabric.datagen

import io.github.zallenex.hexlove.datagen.HexloveActionTags
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator

object FabricHexloveDatagen : DataGeneratorEntrypoint {
    override fun onInitializeDataGenerator(gen: FabricDataGenerator) {
        with(gen.createPack()) {
            // The constructor reference acts as a factory, so the pack itself builds the provider.
            addProvider(::HexloveActionTags)
        }
    }
}
