/*
 * Checks the item colour handlers the client has for spell items. A woven spell stack, written
 * with a core thread and one modifier thread, is tinted layer by layer from those threads, while a
 * bare spell cannon gets no tint.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SpellAppearanceTest {
    @Test
    fun `a woven spell wears its core hue and its one modifier's colour, an empty cannon stays untinted`() {
        HexloveFixture.start()
        val colors = Minecraft.getInstance().itemColors
        val cow = ResourceLocation("minecraft", "cow")
        val pig = ResourceLocation("minecraft", "pig")
        val woven = ItemStack(HexloveItems.WOVEN_SPELL.value).also {
            Spell.write(it, Spell(WovenThread(cow, 80, true), listOf(WovenThread(pig, 30, true)), 0.0, "a", null))
        }
        // Tint index 1 takes the core thread's filament colour, worked out from its donor and its
        // integrity of 80.
        assertEquals(SoulThreadColours.filament(cow, 80), colors.getColor(woven, 1))
        // Index 3 takes the first modifier's filament colour, here a pig thread at 30.
        assertEquals(SoulThreadColours.filament(pig, 30), colors.getColor(woven, 3))
        // -1 is the item colour value for no tint, so a cannon shows its texture's own colours.
        assertEquals(-1, colors.getColor(ItemStack(HexloveItems.SPELL_CANNON.value), 1))
    }
}
