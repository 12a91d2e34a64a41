// Stand-in for Hex Casting's HexRegistries (not served here): the action registry hexlove registers into.
package at.petrak.hexcasting.common.lib

import at.petrak.hexcasting.api.casting.ActionRegistryEntry
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation

/** Hex Casting adds its action registry to the game's registries as it loads, here when this key is first named. */
object HexRegistries {
    @JvmField
    val ACTION: ResourceKey<Registry<ActionRegistryEntry>> = ResourceKey.createRegistryKey(ResourceLocation("hexcasting", "action"))

    /** The registered actions, each under its id. */
    @JvmField
    val actions: Registry<ActionRegistryEntry> = Registry.register(BuiltInRegistries.REGISTRY, ACTION.location(), Registry(ACTION))
}
