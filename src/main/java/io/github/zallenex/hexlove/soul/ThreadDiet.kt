/*
 * Decides whether a given species will accept an item stack as food, using a fixed map from
 * species name to a Diet. isFood and hasDiet both lower-case the m_135815_ value of the id before
 * the lookup, so an id is recognised only when that lowered value equals a key. A Diet accepts a
 * stack when it matches any of its items or any of its tags, and several species share one Diet
 * instance.
 */
package io.github.zallenex.hexlove.soul

import net.minecraft.resources.ResourceLocation
import net.minecraft.tags.ItemTags
import net.minecraft.tags.TagKey
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/**
 * Hard-coded per-species food tables, keyed by the lower-cased path of the species id.
 */
object ThreadDiet {
    /**
     * Referenced by both the "chicken" and "parrot" entries, so those two species accept the same
     * four items.
     */
    private val SEEDS = Diet(Items.f_42404_, Items.f_42733_, Items.f_42578_, Items.f_42577_)
    private val MEAT = Diet(
        Items.f_42579_, Items.f_42580_, Items.f_42485_, Items.f_42486_, Items.f_42658_,
        Items.f_42659_, Items.f_42581_, Items.f_42582_, Items.f_42697_,
        Items.f_42698_, Items.f_42583_,
    )
    private val RAW_FISH = Diet(Items.f_42526_, Items.f_42527_, Items.f_42528_, Items.f_42529_)
    /**
     * Holds five items that also appear in MEAT plus all four from RAW_FISH, nine in all, and is
     * used only for "chimera".
     */
    private val RAW_ANIMAL_MEAT =
        Diet(Items.f_42579_, Items.f_42485_, Items.f_42658_, Items.f_42697_, Items.f_42581_, Items.f_42526_, Items.f_42527_, Items.f_42528_, Items.f_42529_)
    private val WHEAT = Diet(Items.f_42405_)

    /**
     * Every key is lower case because lookups lower-case the id first; an id whose lowered form is
     * not a key here has no diet.
     */
    private val TABLE: Map<String, Diet> = mapOf(
        // grazers
        "cow" to WHEAT, "mooshroom" to WHEAT, "sheep" to WHEAT, "goat" to WHEAT,
        "pig" to Diet(Items.f_42619_, Items.f_42620_, Items.f_42732_),
        "chicken" to SEEDS,
        "parrot" to SEEDS,
        "rabbit" to Diet(Items.f_42619_, Items.f_42677_, Items.f_41939_),
        // mounts
        "horse" to Diet(Items.f_42405_, Items.f_42501_, Items.f_42410_, Items.f_42677_, Items.f_42436_, Items.f_42129_),
        "donkey" to Diet(Items.f_42405_, Items.f_42501_, Items.f_42410_, Items.f_42677_, Items.f_42129_),
        "mule" to Diet(Items.f_42405_, Items.f_42501_, Items.f_42410_, Items.f_42677_, Items.f_42129_),
        "llama" to Diet(Items.f_42405_, Items.f_42129_),
        "trader_llama" to Diet(Items.f_42405_, Items.f_42129_),
        "camel" to Diet(Items.f_41982_),
        "sniffer" to Diet(Items.f_271133_),
        // predators
        "wolf" to MEAT,
        "cat" to Diet(Items.f_42526_, Items.f_42527_),
        "ocelot" to Diet(Items.f_42526_, Items.f_42527_),
        "polar_bear" to RAW_FISH,
        "fox" to Diet(Items.f_42780_, Items.f_151079_),
        // the nonstandard ones
        "panda" to Diet(Items.f_41911_),
        "bee" to Diet(tags = listOf(ItemTags.f_13149_)),
        "chimera" to RAW_ANIMAL_MEAT,
        "turtle" to Diet(Items.f_41867_),
        "axolotl" to Diet(Items.f_42459_),
        "frog" to Diet(Items.f_42518_),
        "tadpole" to Diet(Items.f_42518_),
        "strider" to Diet(Items.f_41955_),
        "hoglin" to Diet(Items.f_41954_),
        "zoglin" to Diet(Items.f_41954_),
        // traders
        "villager" to Diet(Items.f_42406_, Items.f_42619_, Items.f_42620_, Items.f_42732_, Items.f_42405_),
        "wandering_trader" to Diet(Items.f_42406_, Items.f_42619_, Items.f_42620_, Items.f_42732_, Items.f_42405_),
    )

    /** False if the stack is empty, the species is unknown to the table, or it refuses this food. */
    fun isFood(donorId: ResourceLocation, stack: ItemStack): Boolean {
        // This is checked first, so an m_41619_ stack is refused even for a known species.
        if (stack.m_41619_()) return false
        // Lower-casing makes the lookup case-insensitive: "Cow" finds the "cow" entry, while
        // "zombie" finds nothing and returns false.
        val diet = TABLE[donorId.m_135815_().lowercase()] ?: return false
        return diet.matches(stack)
    }

    /**
     * Lets callers tell an unknown species apart from one that only refuses the item, since isFood
     * returns false in both cases.
     */
    fun hasDiet(donorId: ResourceLocation): Boolean = donorId.m_135815_().lowercase() in TABLE

    /**
     * Because items is vararg, tags can only be passed by name, as the "bee" entry does.
     */
    private class Diet(
        vararg val items: net.minecraft.world.item.Item,
        val tags: List<TagKey<net.minecraft.world.item.Item>> = emptyList(),
    ) {
        /**
         * Items are tested before tags, and a single hit in either list is enough; the bee Diet
         * has no items, so only its tag decides.
         */
        fun matches(stack: ItemStack): Boolean =
            items.any { stack.m_150930_(it) } || tags.any { stack.m_204117_(it) }
    }
}
