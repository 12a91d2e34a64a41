// Stand-in for Minecraft's ShapedRecipe (not served here): a crafting pattern of ingredients and its result.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width, height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.id = id; this.group = group; this.category = category; this.width = width; this.height = height; this.ingredients = ingredients; this.result = result;
    }

    /** getId, getGroup, category, getWidth, getHeight, getIngredients */
    public ResourceLocation m_6423_() { return id; }
    public String m_6076_() { return group; }
    public CraftingBookCategory m_245232_() { return category; }
    public int m_44220_() { return width; }
    public int m_44221_() { return height; }
    public NonNullList<Ingredient> m_7527_() { return ingredients; }
    /** getResultItem */
    public ItemStack m_8043_(RegistryAccess access) { return result; }
    /** assemble: the host crafts through this; a fresh copy of the result. */
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) { return m_8043_(access).copy(); }
    /** getSerializer */
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44076_; }

    /** matches: the pattern at some offset in the grid, every other slot empty (no mirroring). */
    public boolean m_5818_(CraftingContainer grid, Level level) {
        for (int ox = 0; ox + width <= grid.m_39347_(); ox++)
            for (int oy = 0; oy + height <= grid.m_39346_(); oy++)
                if (matchesAt(grid, ox, oy)) return true;
        return false;
    }
    private boolean matchesAt(CraftingContainer grid, int ox, int oy) {
        for (int x = 0; x < grid.m_39347_(); x++)
            for (int y = 0; y < grid.m_39346_(); y++) {
                int px = x - ox, py = y - oy;
                Ingredient want = px >= 0 && py >= 0 && px < width && py < height ? ingredients.get(px + py * width) : Ingredient.EMPTY;
                if (!want.test(grid.m_8020_(x + y * grid.m_39347_()))) return false;
            }
        return true;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonArray pattern = json.getAsJsonArray("pattern");
            JsonObject key = json.getAsJsonObject("key");
            // Width is the first row's length, and blank edge rows or columns are not trimmed,
            // unlike Minecraft, which shrinks the pattern and rejects rows of unequal width; so
            // the pattern [" A "] stays 3 wide and can never match in a 2x2 grid.
            int h = pattern.size(), w = pattern.get(0).getAsString().length();
            NonNullList<Ingredient> in = NonNullList.m_122780_(w * h, Ingredient.EMPTY);
            for (int y = 0; y < h; y++) {
                String row = pattern.get(y).getAsString();
                for (int x = 0; x < w; x++) {
                    char c = row.charAt(x);
                    // A symbol missing from the key gives a NullPointerException here, where
                    // Minecraft throws a JsonSyntaxException naming it.
                    if (c != ' ') in.set(x + y * w, Ingredient.m_43917_(key.get(String.valueOf(c))));
                }
            }
            JsonObject res = json.getAsJsonObject("result");
            ItemStack out = new ItemStack(Ingredient.item(res.get("item").getAsString()), res.has("count") ? res.get("count").getAsInt() : 1);
            String group = json.has("group") ? json.get("group").getAsString() : "";
            // An unknown category throws IllegalArgumentException here, while Minecraft falls back
            // to MISC.
            CraftingBookCategory cat = json.has("category") ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase()) : CraftingBookCategory.MISC;
            return new ShapedRecipe(id, group, cat, w, h, in, out);
        }

        @Override public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int w = buf.readVarInt(), h = buf.readVarInt();
            String group = buf.readUtf(32767);
            CraftingBookCategory cat = CraftingBookCategory.values()[buf.readVarInt()];
            NonNullList<Ingredient> in = NonNullList.m_122780_(w * h, Ingredient.EMPTY);
            for (int i = 0; i < in.size(); i++) in.set(i, Ingredient.fromNetwork(buf));
            ItemStack out = new ItemStack(Ingredient.item(buf.readUtf(32767)), buf.readVarInt());
            return new ShapedRecipe(id, group, cat, w, h, in, out);
        }

        @Override public void m_6178_(FriendlyByteBuf buf, ShapedRecipe r) {
            buf.writeVarInt(r.width); buf.writeVarInt(r.height); buf.writeUtf(r.group); buf.writeVarInt(r.category.ordinal());
            for (Ingredient i : r.ingredients) i.toNetwork(buf);
            buf.writeUtf(BuiltInRegistries.ITEM.getKey(r.result.getItem()).toString()); buf.writeVarInt(r.result.getCount());
        }
    }
}
