/*
 * Registers every item. Most are plain Item or BlockItem entries; the rest use custom item
 * classes, capped at stacks of 1 or 16 where a cap is set. Some ids are built rather than written
 * out: the two stews share one private builder, the love flares come from the LoveFlare entries,
 * and List(4) registers merchant_sparkle_0 through merchant_sparkle_3 in index order.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.item.TrocarItem
import io.github.zallenex.hexlove.item.CrystallizedAffectionItem
import io.github.zallenex.hexlove.item.MagicalDummyItem
import io.github.zallenex.hexlove.item.InfuserItem
import io.github.zallenex.hexlove.item.InfuserTier
import io.github.zallenex.hexlove.item.LoveFlare
import io.github.zallenex.hexlove.item.LoveFlareItem
import io.github.zallenex.hexlove.item.NatureStewItem
import io.github.zallenex.hexlove.item.SoulThreadItem
import io.github.zallenex.hexlove.item.ThreadCodexItem
import io.github.zallenex.hexlove.item.WovenSpellItem
import io.github.zallenex.hexlove.nature.ChimeraNature
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.food.FoodProperties
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import io.github.zallenex.hexlove.item.SpellCannonItem
import io.github.zallenex.hexlove.item.SpellBeltItem
import io.github.zallenex.hexlove.item.ResonanceTuningForkItem

/** Block items read their block's entry, so HexloveBlocks registers first. */
object HexloveItems : HexloveRegistrar<Item>(
    key = Registries.ITEM,
    registry = { BuiltInRegistries.ITEM },
) {
    val LAUDANUM = register("laudanum") { Item(Item.Properties()) }
    // A BlockItem takes its block's .value, so the same path appears once in the block registry
    // and once in the item registry.
    val LAUDANUM_BLOCK = register("laudanum_block") { BlockItem(HexloveBlocks.LAUDANUM_BLOCK.value, Item.Properties()) }
    // Both infusers share InfuserItem and differ only in tier, each limited to one per stack.
    val BRASS_INFUSER = register("brass_infuser") { InfuserItem(InfuserTier.BRASS, Item.Properties().stacksTo(1)) }
    val CRYSTALLIZED_INFUSER = register("crystallized_infuser") { InfuserItem(InfuserTier.CRYSTALLIZED, Item.Properties().stacksTo(1)) }
    val THREAD_CODEX = register("thread_codex") { ThreadCodexItem(Item.Properties().stacksTo(1)) }
    // Both stews call stew(), declared further down; inside the register lambdas, the function is
    // reachable regardless of declaration order.
    val SERENE_STEW = register("serene_stew") { stew(ChimeraNature.SERENE) }
    val FEROCIOUS_STEW = register("ferocious_stew") { stew(ChimeraNature.FEROCIOUS) }
    val CRYSTALLIZED_AFFECTION = register("crystallized_affection") { CrystallizedAffectionItem(Item.Properties().stacksTo(16)) }
    val SOUL_THREAD = register("soul_thread") { SoulThreadItem(Item.Properties().stacksTo(1)) }
    val TROCAR = register("trocar") { TrocarItem(Item.Properties().stacksTo(1)) }
    val AMETHYST_JAR = register("amethyst_jar") { Item(Item.Properties()) }
    val STABILIZER = register("stabilizer") { BlockItem(HexloveBlocks.STABILIZER.value, Item.Properties()) }
    val WEAVER = register("weaver") { BlockItem(HexloveBlocks.WEAVER.value, Item.Properties()) }
    val VIVISECTOR = register("vivisector") { BlockItem(HexloveBlocks.VIVISECTOR.value, Item.Properties()) }
    val WOVEN_SPELL = register("woven_spell") { WovenSpellItem(Item.Properties().stacksTo(1)) }
    // associateWith registers one item per LoveFlare entry under flare.id and keeps the entries'
    // order, so a new LoveFlare entry adds an item with no change here.
    val LOVE_FLARES = LoveFlare.entries.associateWith { flare -> register(flare.id) { LoveFlareItem(flare, Item.Properties().stacksTo(16)) } }

    // Each block item from here through WORLD_SOUL_ALTAR wraps the block of the same name. The
    // potted blocks and the CRYSTALLIZED_AFFECTION block get no BlockItem in this object.
    val AMETHYST_ROSE = register("amethyst_rose") { BlockItem(HexloveBlocks.AMETHYST_ROSE.value, Item.Properties()) }
    val AMETHYST_DANDELION = register("amethyst_dandelion") { BlockItem(HexloveBlocks.AMETHYST_DANDELION.value, Item.Properties()) }
    val AMETHYST_TULIP = register("amethyst_tulip") { BlockItem(HexloveBlocks.AMETHYST_TULIP.value, Item.Properties()) }
    val AMETHYST_POPPY = register("amethyst_poppy") { BlockItem(HexloveBlocks.AMETHYST_POPPY.value, Item.Properties()) }
    val INFATUATION_CANDLE = register("infatuation_candle") { BlockItem(HexloveBlocks.INFATUATION_CANDLE.value, Item.Properties()) }
    val VOW_ALTAR = register("vow_altar") { BlockItem(HexloveBlocks.VOW_ALTAR.value, Item.Properties()) }
    val AMETHYST_HEART = register("amethyst_heart") { BlockItem(HexloveBlocks.AMETHYST_HEART.value, Item.Properties()) }
    val WORLD_SOUL_ALTAR = register("world_soul_altar") { BlockItem(HexloveBlocks.WORLD_SOUL_ALTAR.value, Item.Properties()) }
    val SOULBOUND_RING = register("soulbound_ring") { Item(Item.Properties().stacksTo(1)) }

    // Both stews get 6 nutrition and a 0.6 saturation modifier and stack to one, so only the
    // nature differs. As NatureStewItems, they pass NatureHooks' food veto under either nature.
    private fun stew(nature: ChimeraNature) = NatureStewItem(
        nature,
        Item.Properties().stacksTo(1).food(FoodProperties.Builder().nutrition(6).saturationMod(0.6f).build()),
    )
    val SPELL_CANNON = register("spell_cannon") { SpellCannonItem(Item.Properties().stacksTo(1)) }
    val SPELL_BELT = register("spell_belt") { SpellBeltItem(Item.Properties().stacksTo(1)) }
    /** The small sparkle items the merchant halo hangs between its emeralds, one per sparkle variant. */
    val MERCHANT_SPARKLES = List(4) { register("merchant_sparkle_$it") { Item(Item.Properties()) } }
    val MAGICAL_DUMMY = register("magical_dummy") { MagicalDummyItem(Item.Properties().stacksTo(16)) }
    val RESONANCE_TUNING_FORK = register("resonance_tuning_fork") { ResonanceTuningForkItem(Item.Properties().stacksTo(1)) }
}
