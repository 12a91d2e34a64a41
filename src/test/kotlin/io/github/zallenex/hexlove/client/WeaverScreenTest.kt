/*
 * Opens the weaver's screen by using a placed weaver block with a client connected, then clicks
 * its inject button with a pig thread of integrity 0 in the input slot. With the thread set only
 * in the player's container menu, the click leaves the reservoir empty. Once the screen's own menu
 * slot holds it too, the click injects it.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.block.entity.WeaverBlockEntity
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WeaverScreenTest {
    @Test
    fun `the weaver's screen opens from its menu and its inject button injects only a filled thread`() {
        val world = ContentWorld()
        val mc = Minecraft.getInstance()
        world.host.connectClient()
        val pos = BlockPos(0, 64, 0)
        world.level.setBlockAndUpdate(pos, HexloveBlocks.WEAVER.value.defaultBlockState())
        world.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        val screen = mc.screen as WeaverScreen
        val weaver = world.level.m_7702_(pos) as WeaverBlockEntity
        val thread = ItemStack(HexloveItems.SOUL_THREAD.value).also {
            ThreadData.write(it, ResourceLocation("minecraft", "pig"), 0, emptySet(), null, null, null)
        }
        // The inject button lies 13 by 113 pixels from the screen's top-left corner, and button 0
        // is the left mouse button.
        val clickInject = { screen.mouseClicked(screen.leftPos + 13.0, screen.topPos + 113.0, 0) }

        world.player.containerMenu.getSlot(WeaverBlockEntity.INPUT_SLOT).set(thread.copy())
        clickInject()
        // Nothing was injected, because the screen's menu did not hold the thread yet.
        assertEquals(0, weaver.reservoirCopy().size)
        // The server's slot as synced to the client's menu.
        screen.menu.getSlot(WeaverBlockEntity.INPUT_SLOT).set(thread.copy())
        clickInject()
        // Only the donor's path is compared, so this checks that exactly one pig thread reached
        // the reservoir.
        assertEquals(listOf("pig"), weaver.reservoirCopy().map { it.donor.path })
        // Closes the screen and clears f_91072_ on the client, so later tests do not start with
        // this session's screen.
        mc.setScreen(null)
        mc.f_91072_ = null
    }
}
