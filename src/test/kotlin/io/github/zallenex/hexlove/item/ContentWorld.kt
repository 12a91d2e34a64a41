/*
 * Builds a started server world with one player whose first inventory slot is filled from a
 * supplier, and forwards item use, block use and ticks to it. Each instance calls the fixture's
 * start and startServer when it is constructed, and the tests treat slot 0 as the main hand that
 * use and useOn read.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.HexloveFixture
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3

/** The started mod's integrated server: one level and its player holding [held] in the main hand. */
class ContentWorld(held: () -> ItemStack = { ItemStack.EMPTY }) {
    val host = HexloveFixture.start().startServer()
    val server = host.server
    val level = host.level
    // held is invoked exactly once, here, when the world is built.
    val player = host.player.also { it.inventory.setItem(0, held()) }

    /** Right-click with the main-hand item, as the host does. */
    fun use() = player.mainHandItem.item.m_7203_(level, player, InteractionHand.MAIN_HAND)

    /** Right-click the [face] of the block at [pos] with the main-hand item, as the host does. */
    fun useOn(pos: BlockPos, face: Direction = Direction.UP) = player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), face, pos, false))

    // Advances the host by n ticks. Item timers, eating and rituals in these tests move forward
    // only through this.
    fun tick(n: Int) = host.tick(n)
}
