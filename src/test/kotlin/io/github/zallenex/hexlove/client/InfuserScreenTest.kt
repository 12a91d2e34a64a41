package io.github.zallenex.hexlove.client

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.InfuserTier
import io.github.zallenex.hexlove.menu.InfuserMenu
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.util.UUID

class InfuserScreenTest {
    @Test
    fun `using an infuser opens its screen on the client, sized for its tier`() {
        val world = ContentWorld { ItemStack(HexloveItems.CRYSTALLIZED_INFUSER.value) }
        val mc = Minecraft.getInstance()
        mc.setPlayer(LocalPlayer(ClientLevel(Level.OVERWORLD, 0L), GameProfile(UUID.randomUUID(), "Dev")))
        world.use()

        val screen = mc.screen as InfuserScreen
        assertSame(mc.player!!.containerMenu, screen.menu)
        assertEquals(InfuserTier.CRYSTALLIZED, screen.menu.tier)
        assertEquals((mc.window.guiScaledHeight - InfuserMenu.guiHeight(InfuserTier.CRYSTALLIZED)) / 2, screen.topPos)
        mc.setScreen(null)
    }
}
