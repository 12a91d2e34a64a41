/*
 * Spawns three spell stasis entities frozen on the same woven spell, two cast by the connected
 * player and one by a second server player. It then counts the snowflake icons the HUD draws while
 * a cannon is held. The count of 2 shows that only the player's own frozen spells are listed.
 * After a sneaking strike the count falls to 0.
 */
package io.github.zallenex.hexlove.client

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.entity.spell.SpellStasisEntity
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.SpellWeaving
import io.github.zallenex.hexlove.spell.WovenThread
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SpellStasisHudTest {
    @Test
    fun `the HUD shows an icon for each of the player's own frozen spells and none for another's, and a sneaking strike thaws them`() {
        val host = HexloveFixture.start().startServer().connectClient()
        val mc = Minecraft.getInstance()
        val spell = SpellWeaving.weave(WovenThread(ResourceLocation("minecraft", "pig"), 100, true), emptyList(), "a", null)
        // A second player that is never added to the level here; it serves only as the caster of
        // the third frozen spell.
        val other = ServerPlayer(host.server, host.level, GameProfile(UUID.randomUUID(), "B"))
        for (caster in listOf(host.player, host.player, other)) {
            SpellStasisEntity(HexloveEntities.SPELL_STASIS.value, host.level).also {
                // The positions, the timing argument and both 0xFFFFFF colours are the same for
                // all three entities, so only the caster differs.
                it.initFreeze(spell, caster, Vec3(0.0, 65.0, 0.0), Vec3(0.0, 65.0, 5.0), 0, false, 0xFFFFFF, 0xFFFFFF)
                host.level.addFreshEntity(it)
            }
        }
        host.player.inventory.setItem(host.player.inventory.selected, ItemStack(HexloveItems.SPELL_CANNON.value))
        // Each call first ticks the client so it picks up the synced entities, then renders the
        // HUD into a fresh GuiGraphics and counts the blits of the snowflake texture.
        val icons = {
            host.clientTick()
            GuiGraphics(mc).also { HexloveHud.render(it) }.blits.count { it.path == "textures/gui/spell_stasis_snowflakes.png" }
        }
        assertEquals(2, icons())
        // Sneaking is set on the client player before m_202354_. The drop from 2 icons to 0 shows
        // that both of the player's frozen spells were thawed.
        mc.player!!.isShiftKeyDown = true
        mc.m_202354_()
        assertEquals(0, icons())
        host.disconnectClient()
    }
}
