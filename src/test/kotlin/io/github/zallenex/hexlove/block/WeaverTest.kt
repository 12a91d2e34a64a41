/*
 * Drives the weaver end to end through a ContentWorld: the item is placed, its menu is opened, and
 * threads are set directly into the menu's slots. Button presses go through the menu using the
 * block entity's button constants. Results are read back from the client reservoir, from the block
 * entity's feedback code, and from its slots after the world has ticked.
 */
package io.github.zallenex.hexlove.block

import io.github.zallenex.hexlove.block.entity.WeaverBlockEntity
import io.github.zallenex.hexlove.client.ClientWeaverReservoir
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.menu.WeaverMenu
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.Spell
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class WeaverTest {
    /**
     * Builds a soul thread stack whose data names the given minecraft donor and integrity, with an
     * empty set and three nulls for the remaining ThreadData fields. The core gets integrity 100
     * and the injected threads get 0.
     */
    private fun thread(path: String, integrity: Int) = ItemStack(HexloveItems.SOUL_THREAD.value).also {
        ThreadData.write(it, ResourceLocation("minecraft", path), integrity, emptySet(), null, null, null)
    }

    @Test
    fun `the weaver, placed from its item, injects under the cap, refuses past it and weaves the core into a spell with shards`() {
        val world = ContentWorld { ItemStack(HexloveItems.WEAVER.value) }
        val pos = BlockPos(0, 64, 0)
        world.level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState())
        // Using the weaver item on the stone below places the block and consumes the held stack,
        // which the next assertion checks. The second use, on the placed block, opens its menu.
        world.useOn(pos.below())
        assertTrue(world.player.mainHandItem.isEmpty)
        world.useOn(pos)
        val menu = world.player.containerMenu as WeaverMenu
        val weaver = world.level.m_7702_(pos) as WeaverBlockEntity

        menu.getSlot(WeaverBlockEntity.CORE_SLOT).set(thread("cow", 100))
        menu.getSlot(WeaverBlockEntity.INPUT_SLOT).set(thread("pig", 0))
        // The first inject succeeds, and the client reservoir for this position lists the pig
        // donor. A second identical pig is then refused and the block entity reports
        // FEEDBACK_TOO_UNSTABLE, so here the cap is reached after a single injection.
        assertTrue(menu.m_6366_(world.player, WeaverBlockEntity.INJECT_BUTTON))
        assertEquals(listOf(ResourceLocation("minecraft", "pig")), ClientWeaverReservoir.get(pos).map { it.donor })
        menu.getSlot(WeaverBlockEntity.INPUT_SLOT).set(thread("pig", 0))
        assertFalse(menu.m_6366_(world.player, WeaverBlockEntity.INJECT_BUTTON))
        assertEquals(WeaverBlockEntity.FEEDBACK_TOO_UNSTABLE, weaver.feedbackCode())

        // Weaving fails while SHARD_SLOT is empty and succeeds once an amethyst shard is there.
        // After 60 ticks the core slot holds a woven spell carrying only the pig mod, and the
        // shard has been used up.
        assertFalse(menu.m_6366_(world.player, WeaverBlockEntity.WEAVE_BUTTON))
        menu.getSlot(WeaverBlockEntity.SHARD_SLOT).set(ItemStack(Items.AMETHYST_SHARD))
        assertTrue(menu.m_6366_(world.player, WeaverBlockEntity.WEAVE_BUTTON))
        world.tick(60)
        val woven = weaver.m_8020_(WeaverBlockEntity.CORE_SLOT)
        assertTrue(woven.`is`(HexloveItems.WOVEN_SPELL.value))
        assertEquals(listOf("pig"), Spell.of(woven)!!.mods.map { it.donor.path })
        assertTrue(weaver.m_8020_(WeaverBlockEntity.SHARD_SLOT).isEmpty)
    }
}
