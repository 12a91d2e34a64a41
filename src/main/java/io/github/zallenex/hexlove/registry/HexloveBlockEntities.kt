/*
 * Registers the block-entity types, each bound to the single block from HexloveBlocks that may
 * host it. The block is read through .value inside the register lambda, not when this object
 * loads, so the bond follows whatever entry HexloveBlocks holds.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.block.entity.AmethystHeartBlockEntity
import io.github.zallenex.hexlove.block.entity.VowAltarBlockEntity
import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.block.entity.WeaverBlockEntity
import io.github.zallenex.hexlove.block.entity.WorldSoulAltarBlockEntity
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.level.block.entity.BlockEntityType

object HexloveBlockEntities : HexloveRegistrar<BlockEntityType<*>>(
    key = Registries.BLOCK_ENTITY_TYPE,
    registry = { BuiltInRegistries.BLOCK_ENTITY_TYPE },
) {
    // build(null) passes no data-fixer type. Each builder takes the block-entity constructor and
    // the one valid block.
    val WEAVER = register("weaver") { BlockEntityType.Builder.of(::WeaverBlockEntity, HexloveBlocks.WEAVER.value).build(null) }
    val VOW_ALTAR = register("vow_altar") { BlockEntityType.Builder.of(::VowAltarBlockEntity, HexloveBlocks.VOW_ALTAR.value).build(null) }
    val WORLD_SOUL_ALTAR = register("world_soul_altar") { BlockEntityType.Builder.of(::WorldSoulAltarBlockEntity, HexloveBlocks.WORLD_SOUL_ALTAR.value).build(null) }
    // Calls the two-argument constructor through a lambda where the others use a constructor
    // reference; the result is the same factory shape.
    val AMETHYST_HEART = register("amethyst_heart") { BlockEntityType.Builder.of({ pos, state -> AmethystHeartBlockEntity(pos, state) }, HexloveBlocks.AMETHYST_HEART.value).build(null) }
    val VIVISECTOR = register("vivisector") { BlockEntityType.Builder.of(::VivisectorBlockEntity, HexloveBlocks.VIVISECTOR.value).build(null) }
}
