package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.platform.InputConstants

import dev.architectury.event.events.client.ClientTickEvent
import dev.architectury.registry.client.keymappings.KeyMappingRegistry

import io.github.zallenex.hexlove.registry.HexloveItems

import net.minecraft.client.KeyMapping
import net.minecraft.client.Minecraft

import org.lwjgl.glfw.GLFW

/**
 * Client-side keybinding for the spell ring.
 *
 * Pressing [SPELL_RING] with the Spell Cannon in the main hand and no screen open opens a
 * [SpellRingScreen]. Releasing the key notifies a ring that was opened by holding it.
 */
object HexloveKeybinds {
    /**
     * Reading this before init() throws.
     */
    lateinit var SPELL_RING: KeyMapping
        private set

    fun init() {
        SPELL_RING = KeyMapping(
            "key.hexlove.spell_ring",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.value,
            "key.categories.hexlove",
        )
        KeyMappingRegistry.register(SPELL_RING)

        // Poll the key state each client tick and track the "was held" state ourselves
        // to detect the press and release edges.
        ClientTickEvent.CLIENT_POST.register { _ -> clientTick() }
    }

    private var wasDown = false

    private fun clientTick() {
        val mc = Minecraft.getInstance()
        // With no player, wasDown is reset, so a key already held when a player appears counts as
        // a fresh press.
        val player = mc.player ?: run { wasDown = false; return }
        val down = isPhysicallyDown(SPELL_RING)
        val cannonInHand = player.mainHandItem.`is`(HexloveItems.SPELL_CANNON.value)

        // Press edge → open the ring
        if (down && !wasDown && cannonInHand && mc.screen == null) {
            val stack = player.mainHandItem
            mc.setScreen(SpellRingScreen(stack, openedByHold = true))
        }

        // Release edge → notify a ring that was opened by holding the key
        if (!down && wasDown) {
            val screen = mc.screen
            if (screen is SpellRingScreen && screen.openedByHold) {
                screen.onKeybindReleased()
            }
        }

        // Updated every tick so each press and release edge fires once.
        wasDown = down
    }

    /** True when the key/button is physically held, read straight from GLFW. Handles
     *  keyboard keys (KEYSYM) and mouse buttons (MOUSE); an unbound key is never down. */
    private fun isPhysicallyDown(mapping: KeyMapping): Boolean {
        val key = mapping.key
        // An unbound key is never down, and GLFW is not queried for it.
        if (key.value == InputConstants.UNKNOWN.value) return false
        val window = Minecraft.getInstance().window.window
        return when (key.type) {
            InputConstants.Type.KEYSYM -> InputConstants.isKeyDown(window, key.value)
            // Mouse buttons go through a separate GLFW call from keyboard keys.
            InputConstants.Type.MOUSE -> GLFW.glfwGetMouseButton(window, key.value) == GLFW.GLFW_PRESS
            else -> false
        }
    }
}
