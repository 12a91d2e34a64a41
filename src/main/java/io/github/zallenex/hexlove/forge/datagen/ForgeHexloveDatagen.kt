package io.github.zallenex.hexlove.forge.datagen

import io.github.zallenex.hexlove.datagen.HexloveActionTags
import net.minecraftforge.data.event.GatherDataEvent

object ForgeHexloveDatagen {

    fun init(event: GatherDataEvent) {
        if (System.getProperty("hexlove.common-datagen") == "true") {
        }

        // Action tags are generated only when the hexlove.forge-datagen property is exactly
        // "true", and only if the event includes server data.
        if (System.getProperty("hexlove.forge-datagen") == "true") {
            event.addVanillaProvider(event.includeServer()) { packOutput ->
                HexloveActionTags(packOutput, event.lookupProvider)
            }
        }
    }

}
