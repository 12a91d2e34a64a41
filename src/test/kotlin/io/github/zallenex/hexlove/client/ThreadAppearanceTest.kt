/*
 * Checks how a soul thread stack looks on the client. Its tint layers come from SoulThreadColours,
 * using the donor and integrity written into the stack. The easter-egg donor gets no tint and
 * switches on the wrenfield model property instead.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.soul.ZallenexEasterEgg
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.item.ItemProperties
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ThreadAppearanceTest {
    @Test
    fun `a filled thread is tinted from its donor and integrity, the easter-egg thread stays white on its own model`() {
        HexloveFixture.start()
        val colors = Minecraft.getInstance().itemColors
        val fox = ItemStack(HexloveItems.SOUL_THREAD.value).also {
            ThreadData.write(it, ResourceLocation("minecraft", "fox"), 40, emptySet(), null, null, null)
        }
        // Layer 3 depends only on the integrity, while layer 1 below depends on both the donor and
        // the integrity.
        assertEquals(SoulThreadColours.core(40), colors.getColor(fox, 3))
        assertEquals(SoulThreadColours.aura(ResourceLocation("minecraft", "fox"), 40), colors.getColor(fox, 1))

        val egg = ItemStack(HexloveItems.SOUL_THREAD.value).also {
            ThreadData.write(it, ZallenexEasterEgg.DONOR, 40, emptySet(), null, null, null)
        }
        // -1 means untinted, so the easter-egg thread keeps its texture's own colours.
        assertEquals(-1, colors.getColor(egg, 3))
        val wrenfield = ItemProperties.getProperty(HexloveItems.SOUL_THREAD.value, Hexlove.id("wrenfield"))
        // The property returns 1 for the easter-egg donor and 0 for a fox, which lets a model
        // override pick the separate model.
        assertEquals(1f, wrenfield.call(egg, null, null, 0))
        assertEquals(0f, wrenfield.call(fox, null, null, 0))
    }
}
