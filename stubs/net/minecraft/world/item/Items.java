// Stand-in for Minecraft's Items (not served here): the vanilla items hexlove names, registered in BuiltInRegistries.ITEM.
// Items the mod names only by SRG field are registered under that name, but for gold_ingot, which a stand-in tag lists.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers every entry as a plain Item built from default Item.Properties when the class loads,
 * so stack sizes, durability and item-specific behaviour all fall back to the base Item here,
 * unlike the game, where many items are subclasses with their own properties.
 */
public final class Items {
    private Items() {}

    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item EMERALD = register("emerald");
    public static final Item f_151049_ = register("f_151049_");
    public static final Item f_151079_ = register("f_151079_");
    public static final Item f_271133_ = register("f_271133_");
    public static final Item f_41867_ = register("f_41867_");
    public static final Item f_41911_ = register("f_41911_");
    public static final Item f_41912_ = register("f_41912_");
    public static final Item f_41939_ = register("f_41939_");
    public static final Item f_41954_ = register("f_41954_");
    public static final Item f_41955_ = register("f_41955_");
    public static final Item f_41982_ = register("f_41982_");
    public static final Item f_42129_ = register("f_42129_");
    public static final Item f_42404_ = register("f_42404_");
    public static final Item f_42405_ = register("f_42405_");
    public static final Item f_42406_ = register("f_42406_");
    public static final Item f_42410_ = register("f_42410_");
    public static final Item f_42411_ = register("f_42411_");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_42436_ = register("f_42436_");
    public static final Item f_42459_ = register("f_42459_");
    public static final Item f_42485_ = register("f_42485_");
    public static final Item f_42486_ = register("f_42486_");
    public static final Item f_42501_ = register("f_42501_");
    public static final Item f_42518_ = register("f_42518_");
    public static final Item f_42526_ = register("f_42526_");
    public static final Item f_42527_ = register("f_42527_");
    public static final Item f_42528_ = register("f_42528_");
    public static final Item f_42529_ = register("f_42529_");
    public static final Item f_42577_ = register("f_42577_");
    public static final Item f_42578_ = register("f_42578_");
    public static final Item f_42579_ = register("f_42579_");
    public static final Item f_42580_ = register("f_42580_");
    public static final Item f_42581_ = register("f_42581_");
    public static final Item f_42582_ = register("f_42582_");
    public static final Item f_42583_ = register("f_42583_");
    public static final Item f_42587_ = register("f_42587_");
    public static final Item f_42616_ = register("f_42616_");
    public static final Item f_42619_ = register("f_42619_");
    public static final Item f_42620_ = register("f_42620_");
    public static final Item f_42658_ = register("f_42658_");
    public static final Item f_42659_ = register("f_42659_");
    public static final Item f_42677_ = register("f_42677_");
    public static final Item f_42697_ = register("f_42697_");
    public static final Item f_42698_ = register("f_42698_");
    public static final Item f_42717_ = register("f_42717_");
    public static final Item f_42732_ = register("f_42732_");
    public static final Item f_42733_ = register("f_42733_");
    public static final Item f_42740_ = register("f_42740_");
    public static final Item f_42780_ = register("f_42780_");

    static Item register(String id) { return Registry.register(BuiltInRegistries.ITEM, new ResourceLocation(id), new Item(new Item.Properties())); }
    public static final Item BOWL = register("bowl"), f_42399_ = BOWL;
}
