package io.github.zallenex.hexlove.client

import com.mojang.authlib.GameProfile
import com.mojang.blaze3d.platform.InputConstants
import dev.architectury.event.events.client.ClientTickEvent
import dev.architectury.networking.NetworkManager
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.item.SpellData
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class SpellRingKeyTest {
    @Test
    fun `the spell-ring key with a cannon in hand opens the ring, and releasing it over a spell loads that spell`() {
        val world = ContentWorld { ItemStack(HexloveItems.SPELL_CANNON.value) }
        NetworkManager.connectLocalClient(world.player)
        val spell = ItemStack(HexloveItems.WOVEN_SPELL.value).also { it.orCreateTag.putInt("n", 7) }
        world.player.inventory.setItem(9, spell.copy())
        val mc = Minecraft.getInstance()
        // The client's copy of the same player, as synced.
        mc.setPlayer(LocalPlayer(ClientLevel(Level.OVERWORLD, 0L), GameProfile(world.player.uuid, "Dev")).also {
            it.inventory.setItem(it.inventory.selected, ItemStack(HexloveItems.SPELL_CANNON.value))
            it.inventory.setItem(9, spell)
        })
        HexloveKeybinds.init()
        HexloveKeybinds.SPELL_RING.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_R))
        val tick = { down: Boolean -> InputConstants.setKeyDown(GLFW.GLFW_KEY_R, down); ClientTickEvent.CLIENT_POST.invoker().tick(mc) }
        try {
            tick(true)
            val ring = mc.screen as SpellRingScreen
            // The one spell's sector: above the hub, inside the ring.
            ring.m_88315_(GuiGraphics(mc), ring.width / 2, ring.height / 2 - 60, 0f)
            tick(false)
            assertNull(mc.screen)
            assertEquals(7, SpellData.cannonLoaded(world.player.mainHandItem).tag?.getInt("n"))
        } finally {
            mc.setScreen(null)
            mc.setPlayer(null)
        }
    }
}
