/*
 * Uses a crystallized infuser through a ContentWorld with a connected client. It checks that the
 * opened InfuserScreen wraps the player's open menu, carries the crystallized tier and is centred
 * vertically, then closes the screen.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.InfuserTier
import io.github.zallenex.hexlove.menu.InfuserMenu
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class InfuserScreenTest {
    @Test
    fun `using an infuser opens its screen on the client, sized for its tier`() {
        val world = ContentWorld { ItemStack(HexloveItems.CRYSTALLIZED_INFUSER.value) }
        val mc = Minecraft.getInstance()
        world.host.connectClient()
        world.use()

        val screen = mc.screen as InfuserScreen
        assertSame(mc.player!!.containerMenu, screen.menu)
        assertEquals(InfuserTier.CRYSTALLIZED, screen.menu.tier)
        // The top edge is half the leftover height, using integer division; for example, a scaled
        // height of 240 and a GUI height of 150 give 45.
        assertEquals((mc.window.guiScaledHeight - InfuserMenu.guiHeight(InfuserTier.CRYSTALLIZED)) / 2, screen.topPos)
        mc.setScreen(null)
    }
}
