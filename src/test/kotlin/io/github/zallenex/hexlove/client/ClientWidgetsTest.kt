/*
 * Tests client widgets and sounds against the shared Minecraft instance. Bond state, player and
 * level are cleared after each test so that nothing leaks into the next.
 */
package io.github.zallenex.hexlove.client

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.client.spell.SpellAudio
import io.github.zallenex.hexlove.client.spell.SpellFormLoop
import io.github.zallenex.hexlove.client.weaver.WeaverActionButton
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClientWidgetsTest {
    private val mc = Minecraft.getInstance()

    @AfterEach
    fun clear() {
        ClientBondState.reset()
        mc.setPlayer(null)
        mc.setLevel(null)
    }

    @Test
    fun `a weaver button acts on a click inside it only while enabled`() {
        var enabled = false
        var presses = 0
        // Clicks at (20, 15) land inside the button and clicks at (80, 15) land outside it. The
        // lambdas supply its enabled state and count presses.
        val button = WeaverActionButton(10, 10, 40, 20, WeaverActionButton.Kind.WEAVE, { enabled }, { presses++ })
        // While disabled, a click inside still returns true but runs no press.
        assertTrue(button.m_6375_(20.0, 15.0, 0))
        assertEquals(0, presses)
        enabled = true
        button.m_6375_(20.0, 15.0, 0)
        // Once enabled, the inside click counts one press, and the outside click returns false
        // without adding another.
        assertFalse(button.m_6375_(80.0, 15.0, 0))
        assertEquals(1, presses)
    }

    @Test
    fun `the heartbeat beats faster near the love target and not in heartbreak`() {
        HexloveFixture.start().startServer().connectClient()
        ClientBondState.loveTarget = UUID(0, 2)
        // Counts the sounds playing after the given number of ticks, starting from an empty list.
        fun beatsIn(ticks: Int): Int {
            mc.soundManager.playing.clear()
            repeat(ticks) { LoveHeartbeat.tick(mc) }
            return mc.soundManager.playing.size
        }
        ClientBondState.targetPosition = Vec3(2.0, 0.0, 0.0)
        // A target 2 blocks away gives 4 beats in 60 ticks. After stop, an unknown target position
        // gives 1 beat, and heartbreak gives none.
        assertEquals(4, beatsIn(60))
        LoveHeartbeat.stop()
        ClientBondState.targetPosition = null
        assertEquals(1, beatsIn(60))
        ClientBondState.heartbroken = true
        assertEquals(0, beatsIn(60))
    }

    @Test
    fun `a player has one charge loop, which ends once the player is not charging`() {
        HexloveFixture.start()
        val player = LocalPlayer(ClientLevel(Level.OVERWORLD, 1L), GameProfile(UUID(0, 3), "Dev"))
        val sounds = mc.soundManager
        sounds.playing.clear()
        // A second start while the loop is playing adds nothing. One sound tick ends the loop
        // because the new player is not charging, and a later start begins a fresh loop.
        SpellAudio.startChargeLoop(player)
        SpellAudio.startChargeLoop(player)
        assertEquals(1, sounds.playing.count { it is SpellFormLoop })
        sounds.tick()
        assertEquals(0, sounds.playing.count { it is SpellFormLoop })
        SpellAudio.startChargeLoop(player)
        assertEquals(1, sounds.playing.count { it is SpellFormLoop })
    }
}
