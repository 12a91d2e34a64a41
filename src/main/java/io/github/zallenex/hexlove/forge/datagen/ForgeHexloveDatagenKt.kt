@file:JvmName("ForgeHexloveDatagenKt")

package io.github.zallenex.hexlove.forge.datagen

import at.petrak.hexcasting.forge.datagen.TagsProviderEFHSetter
import net.minecraft.data.DataProvider
import net.minecraft.data.PackOutput
import net.minecraftforge.data.event.GatherDataEvent

private fun <T : DataProvider> GatherDataEvent.addProvider(
    run: Boolean,
    factory: (PackOutput) -> T
): T {
    // run is passed through to the generator unchanged.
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
