// Stand-in for Minecraft's Ingredient (not served here): the items one recipe slot accepts.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(List.of()), f_43901_ = EMPTY;
    private final List<Item> items;
    /** The game's bootstrap registers the vanilla items before any recipe is read. */
    static { net.minecraft.world.item.Items.AMETHYST_SHARD.getClass(); }

    private Ingredient(List<Item> items) { this.items = List.copyOf(items); }

    public boolean isEmpty() { return items.isEmpty(); }
    /** test: an empty ingredient wants an empty slot. */
    public boolean test(ItemStack stack) { return items.isEmpty() ? stack.isEmpty() : !stack.isEmpty() && items.contains(stack.getItem()); }

    /** fromJson: {"item": id} or a list of them. */
    public static Ingredient m_43917_(JsonElement json) {
        List<Item> out = new ArrayList<>();
        // Only "item" entries are read; an entry without one, such as a "tag" entry Minecraft
        // accepts, fails here with a NullPointerException.
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) out.add(item(e.getAsJsonObject().get("item").getAsString()));
        return new Ingredient(out);
    }
    public static Ingredient fromJson(JsonElement json) { return m_43917_(json); }

    static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(new ResourceLocation(id));
        if (item == null) throw new com.google.gson.JsonSyntaxException("Unknown item '" + id + "'");
        return item;
    }

    public void toNetwork(net.minecraft.network.FriendlyByteBuf buf) {
        buf.writeVarInt(items.size());
        for (Item i : items) buf.writeUtf(BuiltInRegistries.ITEM.getKey(i).toString());
    }
    public static Ingredient fromNetwork(net.minecraft.network.FriendlyByteBuf buf) {
        List<Item> out = new ArrayList<>();
        for (int n = buf.readVarInt(); n > 0; n--) out.add(item(buf.readUtf(32767)));
        return new Ingredient(out);
    }
}
