/*
 * Hooks Hexlove's data providers into Forge's GatherDataEvent, switched on by JVM system
 * properties. The private and internal extensions wrap a factory so that each provider built
 * through addVanillaProvider has the event's existing-file helper set before the generator uses
 * it.
 */
package io.github.zallenex.hexlove.forge.datagen

import at.petrak.hexcasting.forge.datagen.TagsProviderEFHSetter
import io.github.zallenex.hexlove.datagen.HexloveActionTags
import net.minecraft.data.DataProvider
import net.minecraft.data.PackOutput
import net.minecraftforge.data.event.GatherDataEvent

object ForgeHexloveDatagen {

    fun init(event: GatherDataEvent) {
        if (System.getProperty("hexlove.common-datagen") == "true") {
        }

        // Runs only with the system property set to "true", and the action tag provider is passed
        // the event's includeServer flag as its run value.
        if (System.getProperty("hexlove.forge-datagen") == "true") {
            event.addVanillaProvider(event.includeServer()) { packOutput ->
                HexloveActionTags(packOutput, event.lookupProvider)
            }
        }
    }

}

/**
 * Adapts a plain PackOutput factory to the generator's addProvider and passes the run flag through
 * unchanged.
 */
private fun <T : DataProvider> GatherDataEvent.addProvider(
    run: Boolean,
    factory: (PackOutput) -> T
): T {
    return generator.addProvider(run) { packOutput -> factory(packOutput) }
}

internal fun <T : DataProvider> GatherDataEvent.addVanillaProvider(
    run: Boolean,
    factory: (PackOutput) -> T,
): T {
    return addProvider(run) { packOutput ->
        val provider = factory(packOutput)
        (provider as TagsProviderEFHSetter).setEFH(this.existingFileHelper)
        provider
    }
}
