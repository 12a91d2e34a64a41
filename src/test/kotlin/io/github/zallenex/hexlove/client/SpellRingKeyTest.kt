/*
 * Drives the spell-ring key on a connected client. A spell cannon is in the main hand and a woven
 * spell is in inventory slot 9. Holding the key opens SpellRingScreen, pointing at the spell's
 * sector and letting go loads that spell into the cannon. The belt test also uses
 * pickTheRingsOneSpell, so the helper assumes the ring holds exactly one spell, in the sector
 * straight above the hub.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.platform.InputConstants
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import standin.host.Host

class SpellRingKeyTest {
    @Test
    fun `the spell-ring key with a cannon in hand opens the ring, and releasing it over a spell loads that spell`() {
        val host = HexloveFixture.start().startServer().connectClient()
        // The int tag n marks this stack, so the copy loaded into the cannon can be recognised
        // after the round trip to the server.
        val spell = ItemStack(HexloveItems.WOVEN_SPELL.value).also { it.orCreateTag.putInt("n", 7) }
        host.player.inventory.setItem(host.player.inventory.selected, ItemStack(HexloveItems.SPELL_CANNON.value))
        host.player.inventory.setItem(9, spell)
        host.pickTheRingsOneSpell()
        assertEquals(7, SpellData.cannonLoaded(host.player.mainHandItem).tag?.getInt("n"))
    }
}

/** Holds the ring key, points at the one spell's sector (above the hub, inside the ring), lets go and leaves. */
internal fun Host.pickTheRingsOneSpell() {
    val mc = Minecraft.getInstance()
    // Binds the ring key to R, so the raw GLFW key state set below is the one the mapping reads.
    HexloveKeybinds.SPELL_RING.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_R))
    // Each step sets the key state and then runs one client tick, so the screen opens or closes on
    // the tick that sees the change.
    val tick = { down: Boolean -> InputConstants.setKeyDown(GLFW.GLFW_KEY_R, down); clientTick() }
    try {
        tick(true)
        val ring = mc.screen as SpellRingScreen
        // The cursor is passed as 60 pixels above the screen centre, which falls inside the ring
        // on the single spell's sector, before the key is let go.
        ring.m_88315_(GuiGraphics(mc), ring.width / 2, ring.height / 2 - 60, 0f)
        tick(false)
        assertNull(mc.screen)
    } finally {
        // Disconnects even when an assertion fails, so the next test does not inherit a connected
        // client.
        disconnectClient()
    }
}
