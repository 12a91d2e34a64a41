/*
 * Registers the mod's blocks, all built from the same m_284310_ properties. The four amethyst
 * flowers each pass AmethystFlowerBlock an int constant of their own, and each potted block wraps
 * one flower. HexloveBlockEntities and the block items in HexloveItems both read these entries.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.block.VivisectorBlock
import io.github.zallenex.hexlove.block.AmethystFlowerBlock
import io.github.zallenex.hexlove.block.AmethystHeartBlock
import io.github.zallenex.hexlove.block.CrystallizedAffectionBlock
import io.github.zallenex.hexlove.block.InfatuationCandleBlock
import io.github.zallenex.hexlove.block.VowAltarBlock
import io.github.zallenex.hexlove.block.WeaverBlock
import io.github.zallenex.hexlove.block.WorldSoulAltarBlock
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.FlowerPotBlock
import net.minecraft.world.level.block.state.BlockBehaviour

object HexloveBlocks : HexloveRegistrar<Block>(
    key = Registries.BLOCK,
    registry = { BuiltInRegistries.BLOCK },
) {
    /** Nine laudanum pressed into a block; an infuser stocks it as nine units. */
    val LAUDANUM_BLOCK = register("laudanum_block") { Block(Block.Properties.m_284310_()) }
    // The HexloveItems entry of the same id is a CrystallizedAffectionItem, not a BlockItem of
    // this block.
    val CRYSTALLIZED_AFFECTION = register("crystallized_affection") { CrystallizedAffectionBlock(Block.Properties.m_284310_()) }
    /** Each one on a face of the Weaver raises its instability cap. */
    val STABILIZER = register("stabilizer") { Block(Block.Properties.m_284310_()) }
    // Each flower hands AmethystFlowerBlock its own int constant. The four potted blocks below
    // reuse these same flower entries.
    val AMETHYST_ROSE = register("amethyst_rose") { AmethystFlowerBlock(0xC774E8, Block.Properties.m_284310_()) }
    val AMETHYST_DANDELION = register("amethyst_dandelion") { AmethystFlowerBlock(0xE3B8FF, Block.Properties.m_284310_()) }
    val AMETHYST_TULIP = register("amethyst_tulip") { AmethystFlowerBlock(0xA65EE0, Block.Properties.m_284310_()) }
    val AMETHYST_POPPY = register("amethyst_poppy") { AmethystFlowerBlock(0x8D4FD1, Block.Properties.m_284310_()) }
    // FlowerPotBlock takes the flower block itself, read through .value inside the lambda, so each
    // potted entry points at the flower declared above it. No potted block gets an item in
    // HexloveItems.
    val POTTED_AMETHYST_ROSE = register("potted_amethyst_rose") { FlowerPotBlock(AMETHYST_ROSE.value, Block.Properties.m_284310_()) }
    val POTTED_AMETHYST_DANDELION = register("potted_amethyst_dandelion") { FlowerPotBlock(AMETHYST_DANDELION.value, Block.Properties.m_284310_()) }
    val POTTED_AMETHYST_TULIP = register("potted_amethyst_tulip") { FlowerPotBlock(AMETHYST_TULIP.value, Block.Properties.m_284310_()) }
    val POTTED_AMETHYST_POPPY = register("potted_amethyst_poppy") { FlowerPotBlock(AMETHYST_POPPY.value, Block.Properties.m_284310_()) }
    val INFATUATION_CANDLE = register("infatuation_candle") { InfatuationCandleBlock(Block.Properties.m_284310_()) }
    // These five are the blocks that HexloveBlockEntities binds a block-entity type to. Renaming
    // or removing one also breaks that registrar's entry.
    val WEAVER = register("weaver") { WeaverBlock(BlockBehaviour.Properties.m_284310_()) }
    val VOW_ALTAR = register("vow_altar") { VowAltarBlock(BlockBehaviour.Properties.m_284310_()) }
    val AMETHYST_HEART = register("amethyst_heart") { AmethystHeartBlock(BlockBehaviour.Properties.m_284310_()) }
    val WORLD_SOUL_ALTAR = register("world_soul_altar") { WorldSoulAltarBlock(BlockBehaviour.Properties.m_284310_()) }
    val VIVISECTOR = register("vivisector") { VivisectorBlock(BlockBehaviour.Properties.m_284310_()) }
}
