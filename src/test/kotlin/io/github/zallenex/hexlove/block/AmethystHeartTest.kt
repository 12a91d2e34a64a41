/*
 * Checks the amethyst heart through the menu opened by using its block: the core slot's placement
 * rule, growth progress in permille over GROW_TICKS, overflow into the second slot, and the sound
 * after m_7648_. It then checks that a block entity rebuilt from another's save keeps both slots
 * and its progress, and that breaking the block drops its dust.
 */
package io.github.zallenex.hexlove.block

import at.petrak.hexcasting.common.lib.HexItems
import io.github.zallenex.hexlove.block.entity.AmethystHeartBlockEntity
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.menu.AmethystHeartMenu
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class AmethystHeartTest {
    @Test
    fun `the heart grows dust in its core, spills into the mouth when full, and rings for a harvest`() {
        val world = ContentWorld()
        val pos = BlockPos(0, 64, 0)
        world.level.setBlockAndUpdate(pos, HexloveBlocks.AMETHYST_HEART.value.defaultBlockState())
        world.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        val menu = world.player.containerMenu as AmethystHeartMenu
        assertFalse(menu.getSlot(0).mayPlace(ItemStack(net.minecraft.world.item.Items.AMETHYST_SHARD)))
        // 63 dust is one short of a stack, so one full cycle brings it to 64.
        menu.getSlot(0).set(ItemStack(HexItems.AMETHYST_DUST, 63))
        world.tick(AmethystHeartBlockEntity.GROW_TICKS / 2)
        // Half of GROW_TICKS reads as 500 permille.
        assertEquals(500, menu.progressPermille)
        world.tick(AmethystHeartBlockEntity.GROW_TICKS / 2)
        assertEquals(64, menu.getSlot(0).item.count)
        world.tick(AmethystHeartBlockEntity.GROW_TICKS)
        // With the core full at 64, the next cycle's dust goes to slot 1.
        assertEquals(1, menu.getSlot(1).item.count)
        assertFalse(menu.getSlot(1).mayPlace(ItemStack(HexItems.AMETHYST_DUST)))
        menu.m_7648_(world.player, 0)
        assertEquals(HexloveSounds.AMETHYST_HEART_RESONATE.value, world.level.sounds.last().sound)
    }

    @Test
    fun `a saved and loaded heart keeps its dust and progress, and drops its dust when broken`() {
        val world = ContentWorld()
        val pos = BlockPos(0, 64, 0)
        world.level.setBlockAndUpdate(pos, HexloveBlocks.AMETHYST_HEART.value.defaultBlockState())
        world.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        val menu = world.player.containerMenu as AmethystHeartMenu
        menu.getSlot(0).set(ItemStack(HexItems.AMETHYST_DUST, 10))
        menu.getSlot(1).set(ItemStack(HexItems.AMETHYST_DUST, 3))
        world.tick(AmethystHeartBlockEntity.GROW_TICKS / 2)
        val saved = world.level.m_7702_(pos) as AmethystHeartBlockEntity
        // A fresh entity of the same type loads the old one's save and replaces it, so the
        // assertion sees only what saving kept.
        val heart = HexloveBlockEntities.AMETHYST_HEART.value.create(pos, saved.blockState)!!.also { it.load(saved.saveWithoutMetadata()); world.level.setBlockEntity(it) }
        assertEquals(listOf(10, 3, 500), listOf(heart.getItem(0).count, heart.getItem(1).count, heart.progressPermille()))
        world.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState())
        // A zero-size box grown by 1 each way; progress drops nothing, only the 10 and 3 dust, in
        // the order the level returns them.
        val drops = world.level.getEntitiesOfClass(ItemEntity::class.java, AABB(Vec3.m_82512_(pos), Vec3.m_82512_(pos)).inflate(1.0))
        assertEquals(listOf(10, 3), drops.map { it.item.count })
    }
}
