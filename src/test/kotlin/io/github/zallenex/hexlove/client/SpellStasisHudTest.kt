package io.github.zallenex.hexlove.client

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.entity.spell.SpellStasisEntity
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.spell.SpellWeaving
import io.github.zallenex.hexlove.spell.WovenThread
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.player.LocalPlayer
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SpellStasisHudTest {
    @Test
    fun `the HUD shows an icon for each of the player's own frozen spells and none for another's`() {
        val host = HexloveFixture.start().startServer().connectClient()
        val mc = Minecraft.getInstance()
        val level = mc.level!!
        val spell = SpellWeaving.weave(WovenThread(ResourceLocation("minecraft", "pig"), 100, true), emptyList(), "a", null)
        val other = LocalPlayer(level, GameProfile(UUID.randomUUID(), "B"))
        // Frozen spells as the client level receives them.
        for (caster in listOf<Player>(mc.player!!, mc.player!!, other)) {
            SpellStasisEntity(HexloveEntities.SPELL_STASIS.value, level).also {
                it.initFreeze(spell, caster, Vec3(0.0, 65.0, 0.0), Vec3(0.0, 65.0, 5.0), 0, false, 0xFFFFFF, 0xFFFFFF)
                level.addFreshEntity(it)
            }
        }
        val graphics = GuiGraphics(mc).also { HexloveHud.render(it) }
        assertEquals(2, graphics.blits.count { it.path == "textures/gui/spell_stasis_snowflakes.png" })
        host.disconnectClient()
    }
}
