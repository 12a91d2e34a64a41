// Stand-in for Hex Casting's HexItems (not served here): only what hexlove calls.
package at.petrak.hexcasting.common.lib

import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.Item

object HexItems {
    @JvmField
    val AMETHYST_DUST: Item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation("hexcasting", "amethyst_dust"), Item(Item.Properties()))
}
