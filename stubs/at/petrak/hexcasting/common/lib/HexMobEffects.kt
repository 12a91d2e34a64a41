// Stand-in for Hex Casting's HexMobEffects (not served here): only what hexlove calls.
package at.petrak.hexcasting.common.lib

import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory

object HexMobEffects {
    /** Enlarges the casting grid while it lasts. */
    @JvmField
    val ENLARGE_GRID: MobEffect = Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation("hexcasting", "enlarge_grid"), object : MobEffect(MobEffectCategory.BENEFICIAL, 0xB38EF3) {})
}
