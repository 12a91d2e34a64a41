/*
 * Registers the single recipe serializer, with the id infuser_upgrade, through the shared
 * registrar base, which receives a factory lambda that builds an InfuserUpgradeRecipe.Serializer.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.recipe.InfuserUpgradeRecipe
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.item.crafting.RecipeSerializer

object HexloveRecipes : HexloveRegistrar<RecipeSerializer<*>>(
    key = Registries.RECIPE_SERIALIZER,
    registry = { BuiltInRegistries.RECIPE_SERIALIZER },
) {
    val INFUSER_UPGRADE = register("infuser_upgrade") { InfuserUpgradeRecipe.Serializer() }
}
