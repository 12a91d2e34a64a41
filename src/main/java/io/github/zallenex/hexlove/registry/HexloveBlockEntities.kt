package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.block.entity.VivisectorBlockEntity
import io.github.zallenex.hexlove.block.entity.WeaverBlockEntity
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.level.block.entity.BlockEntityType

object HexloveBlockEntities : HexloveRegistrar<BlockEntityType<*>>(
    key = Registries.BLOCK_ENTITY_TYPE,
    registry = { BuiltInRegistries.BLOCK_ENTITY_TYPE },
) {
    val WEAVER = register("weaver") { BlockEntityType.Builder.of(::WeaverBlockEntity, HexloveBlocks.WEAVER.value).build(null) }
    val VIVISECTOR = register("vivisector") { BlockEntityType.Builder.of(::VivisectorBlockEntity, HexloveBlocks.VIVISECTOR.value).build(null) }
}
