/*
 * Loads the crystallized infuser recipe from its shipped JSON through the registered serializer.
 * It then checks that crafting one from a filled brass infuser carries the flask over and pours
 * the stored contents into it.
 */
package io.github.zallenex.hexlove.item

import com.google.gson.JsonParser
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.recipe.InfuserUpgradeRecipe
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.core.RegistryAccess
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.inventory.TransientCraftingContainer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class InfuserUpgradeTest {
    @Test
    fun `upgrading a brass infuser keeps its flask and tops the crystallized one up from its contents`() {
        HexloveFixture.start()
        // Reads the recipe file from the classpath, and the !! fails the test when the file is
        // absent from the resources.
        val json = JsonParser.parseReader(javaClass.classLoader.getResourceAsStream("data/hexlove/recipes/crystallized_infuser.json")!!.reader()).asJsonObject
        // The serializer is looked up by the file's own type field, so the test runs whatever
        // serializer the JSON names.
        val serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation(json["type"].asString))!!
        val recipe = serializer.m_6729_(Hexlove.id("crystallized_infuser"), json) as InfuserUpgradeRecipe

        val brass = ItemStack(HexloveItems.BRASS_INFUSER.value)
        InfuserData.setFlask(brass, 9_000)
        InfuserData.writeContents(brass, arrayOf(ItemStack(HexloveItems.LAUDANUM.value, 5), ItemStack.EMPTY))
        val grid = TransientCraftingContainer(null, 3, 3)
        // Slot 4, the centre, holds the brass infuser, and the other eight slots hold amethyst
        // shards.
        for (i in 0 until 9) grid.setItem(i, if (i == 4) brass else ItemStack(Items.AMETHYST_SHARD))
        // This ContentWorld is built only to supply a level for the match check.
        assertTrue(recipe.m_5818_(grid, ContentWorld().level))

        val result = recipe.m_5874_(grid, RegistryAccess.f_243945_)
        assertEquals(HexloveItems.CRYSTALLIZED_INFUSER.value, result.item)
        // 9_000 in the flask plus 5 laudanum at 1_000 each gives 14_000.
        assertEquals(14_000, InfuserData.flask(result))
        // The contents that went into the flask are emptied from the result.
        assertTrue(InfuserData.contents(result).all { it.isEmpty })
    }
}
