/*
 * Builds a shaped crafting recipe whose output inherits the flask and contents of the first
 * infuser in the grid, then tops it up. The serializer reads and writes the recipe exactly as a
 * plain shaped recipe and wraps the result.
 */
package io.github.zallenex.hexlove.recipe

import com.google.gson.JsonObject

import io.github.zallenex.hexlove.item.InfuserData
import io.github.zallenex.hexlove.registry.HexloveRecipes

import net.minecraft.core.RegistryAccess
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.inventory.CraftingContainer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.ShapedRecipe

/**
 * A shaped crafting recipe that carries the flask and contents of the first
 * infuser ingredient over to the result, then tops the result up.
 */
class InfuserUpgradeRecipe(shaped: ShapedRecipe) : ShapedRecipe(
    shaped.m_6423_(), shaped.m_6076_(), shaped.m_245232_(), shaped.m_44220_(), shaped.m_44221_(),
    shaped.m_7527_(), shapedResult(shaped),
) {
    override fun m_5874_(container: CraftingContainer, registryAccess: RegistryAccess): ItemStack {
        val result = super.m_5874_(container, registryAccess)
        for (i in 0 until container.m_6643_()) {
            val ingredient = container.m_8020_(i)
            // Stacks that are not infusers are skipped, so if the grid has no infuser the result
            // is returned exactly as super built it.
            if (!InfuserData.isInfuser(ingredient)) continue
            InfuserData.setFlask(result, InfuserData.flask(ingredient))
            InfuserData.writeContents(result, InfuserData.contents(ingredient))
            // Runs after the flask and contents are copied, so topping up acts on the inherited
            // data.
            InfuserData.topUp(result)
            // Only the first infuser found is copied; any later ones are ignored.
            break
        }
        return result
    }

    override fun m_7707_(): RecipeSerializer<*> = HexloveRecipes.INFUSER_UPGRADE.value

    class Serializer : RecipeSerializer<InfuserUpgradeRecipe> {
        private val shaped = ShapedRecipe.Serializer()

        override fun m_6729_(id: ResourceLocation, json: JsonObject): InfuserUpgradeRecipe =
            InfuserUpgradeRecipe(shaped.m_6729_(id, json))

        override fun m_8005_(id: ResourceLocation, buffer: FriendlyByteBuf): InfuserUpgradeRecipe? =
            shaped.m_8005_(id, buffer)?.let { InfuserUpgradeRecipe(it) }

        override fun m_6178_(buffer: FriendlyByteBuf, recipe: InfuserUpgradeRecipe) {
            // Writing uses the same shaped format that the read above expects.
            shaped.m_6178_(buffer, recipe)
        }
    }
}

/**
 * Reads the result once and passes it to the constructor as the recipe's fixed output.
 */
private fun shapedResult(shaped: ShapedRecipe): ItemStack = shaped.m_8043_(RegistryAccess.f_243945_)
