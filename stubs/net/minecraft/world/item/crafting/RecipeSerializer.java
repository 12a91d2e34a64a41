// Stand-in for Minecraft's RecipeSerializer (not served here): reads a recipe from JSON and moves it over the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T> {
    /** SHAPED_RECIPE */
    RecipeSerializer<ShapedRecipe> f_44076_ = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, new ResourceLocation("crafting_shaped"), new ShapedRecipe.Serializer());

    /** fromJson */
    T m_6729_(ResourceLocation id, JsonObject json);
    /** fromNetwork */
    T m_8005_(ResourceLocation id, FriendlyByteBuf buffer);
    /** toNetwork */
    void m_6178_(FriendlyByteBuf buffer, T recipe);
}
