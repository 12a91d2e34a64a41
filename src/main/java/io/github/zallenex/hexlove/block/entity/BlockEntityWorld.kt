/*
 * Small world helpers for the altar block entities: a check that the chunk under a position is
 * loaded, and dropping a stack as a loose item at a block's centre.
 */
package io.github.zallenex.hexlove.block.entity

import net.minecraft.core.BlockPos
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

/** Whether the chunk holding [pos] is loaded, so a block read there is real and not a missing chunk. */
internal fun chunkLoaded(level: Level, pos: BlockPos): Boolean = level.m_46749_(pos)

/** Drops [stack] as an item at the centre of the block at [pos]; an empty stack drops nothing. */
internal fun dropStackAt(level: Level, pos: BlockPos, stack: ItemStack) {
    if (stack.isEmpty) return
    // The half-block offsets put the item at the middle of the block rather than on its corner.
    level.addFreshEntity(ItemEntity(level, pos.x + 0.5, pos.y + 0.5, pos.z + 0.5, stack))
}
