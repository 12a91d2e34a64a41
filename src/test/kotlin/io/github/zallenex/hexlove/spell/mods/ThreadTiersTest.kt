package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.ThreadMods
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.resources.ResourceLocation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ThreadTiersTest {
    private fun t(path: String) = WovenThread(ResourceLocation("minecraft", path), 100, true)

    @Test
    fun `every donor of every registered tier resolves to its own mod with a look of its own`() {
        val fallback = ThreadMods.FALLBACK
        for (mod in ModsT1.all() + ModsT2.all()) {
            assertSame(mod, ThreadMods.of(ResourceLocation("minecraft", mod.path)), mod.path)
            assertTrue(mod.nativeForm != fallback.nativeForm || mod.trail != fallback.trail, mod.path)
        }
    }

    @Test
    fun `a repeated donor adds its stats damped`() {
        val once = Spell(t("pig"), emptyList(), 0.0, "a", null).stats().potency
        val twice = Spell(t("pig"), listOf(t("pig")), 0.0, "a", null).stats().potency
        val other = Spell(t("pig"), listOf(t("zombie")), 0.0, "a", null).stats().potency
        assertEquals(once + Spell.SAME_DONOR_STAT_DAMPING, twice, 1e-9) // pig adds 1 potency
        assertEquals(once + 2.0, other, 1e-9) // zombie adds 2, undamped
    }
}
