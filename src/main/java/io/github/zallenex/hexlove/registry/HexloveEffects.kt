/*
 * Registers the mod's mob effects, each a fresh instance of its own effect class built in the
 * register lambda. SERENE_CHIMERA and FEROCIOUS_CHIMERA carry the chimera natures.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.effect.FerociousChimeraEffect
import io.github.zallenex.hexlove.effect.HumiliationEffect
import io.github.zallenex.hexlove.effect.OverloadEffect
import io.github.zallenex.hexlove.effect.PlagueEffect
import io.github.zallenex.hexlove.effect.SereneChimeraEffect
import io.github.zallenex.hexlove.effect.SnottedEffect
import io.github.zallenex.hexlove.effect.WorldsEmbraceEffect
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.effect.MobEffect

object HexloveEffects : HexloveRegistrar<MobEffect>(
    key = Registries.MOB_EFFECT,
    registry = { BuiltInRegistries.MOB_EFFECT },
) {
    val HUMILIATION = register("humiliation") { HumiliationEffect() }
    val OVERLOAD = register("overload") { OverloadEffect() }
    val PLAGUE = register("plague") { PlagueEffect() }
    val SNOTTED = register("snotted") { SnottedEffect() }
    // ChimeraNatures applies, removes and tests these two effects, and NatureHooks bases its food
    // veto on them, so both must stay registered as a pair.
    val SERENE_CHIMERA = register("serene_chimera") { SereneChimeraEffect() }
    val FEROCIOUS_CHIMERA = register("ferocious_chimera") { FerociousChimeraEffect() }
    val WORLDS_EMBRACE = register("worlds_embrace") { WorldsEmbraceEffect() }
}
