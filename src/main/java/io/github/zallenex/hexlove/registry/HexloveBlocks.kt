package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.block.CrystallizedAffectionBlock
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.level.block.Block

object HexloveBlocks : HexloveRegistrar<Block>(
    key = Registries.BLOCK,
    registry = { BuiltInRegistries.BLOCK },
) {
    /** Nine laudanum pressed into a block; an infuser stocks it as nine units. */
    val LAUDANUM_BLOCK = register("laudanum_block") { Block(Block.Properties.m_284310_()) }
    val CRYSTALLIZED_AFFECTION = register("crystallized_affection") { CrystallizedAffectionBlock(Block.Properties.m_284310_()) }
    /** Each one on a face of the Weaver raises its instability cap. */
    val STABILIZER = register("stabilizer") { Block(Block.Properties.m_284310_()) }
}
