/*
 * Checks the spell model without a cannon: which threads' hooks fire and the donor rank each one
 * sees, the weaver's cap on adding a thread, and that a woven spell written to an item stack reads
 * back equal. Only the hook test starts a server through HexloveFixture, because a SpellCtx needs
 * a level and a player.
 */
package io.github.zallenex.hexlove.spell

import io.github.zallenex.hexlove.HexloveFixture
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class SpellModelTest {
    private val pig = ResourceLocation("minecraft", "pig")
    private val cow = ResourceLocation("minecraft", "cow")
    private fun t(donor: ResourceLocation, integrity: Int = 100, hooks: Boolean = true) = WovenThread(donor, integrity, hooks)

    @Test
    fun `hooks see the donor rank of active threads and the flag is gone afterwards`() {
        // For the ranks to read 0, 0, 1, 2, the core pig, the cow and the last two pigs must fire,
        // while the hooks-off pig neither fires nor counts toward the pig rank.
        val spell = Spell(t(pig), listOf(t(pig, hooks = false), t(cow), t(pig), t(pig)), 0.0, "a", null)
        val host = HexloveFixture.start().startServer()
        val ctx = SpellCtx(host.level, host.player, spell, spell.stats())
        val ranks = ArrayList<Int>()
        // The rank is read inside the callback because it is only set while hooks run.
        spell.fireHooks(ctx) { ranks += ctx.donorRank }
        assertEquals(listOf(0, 0, 1, 2), ranks)
        assertFalse(Spell.DONOR_RANK_FLAG in ctx.flags)
        // Bolt base cost 2, plus one per mod thread.
        assertEquals(SpellForm.BOLT.baseStats().cost + 4, spell.stats().cost)
    }

    @Test
    fun `the weaver refuses a thread past the cap unless stabilizers raise it`() {
        // Core and two mods at integrity 100 hold 15; a fourth donor at 0 adds 15 more, a repeat twice that.
        val reservoir = listOf(t(cow), t(ResourceLocation("minecraft", "sheep")))
        // A new donor (wolf) fits under the cap. Repeating the core's pig overflows it, and
        // changing the fourth argument from 0 to 1 lets that repeat in.
        assertTrue(SpellWeaving.accepts(t(pig), reservoir, 0, 0, ResourceLocation("minecraft", "wolf")))
        assertFalse(SpellWeaving.accepts(t(pig), reservoir, 0, 0, pig))
        assertTrue(SpellWeaving.accepts(t(pig), reservoir, 0, 1, pig))
        assertEquals(1, SpellWeaving.craftShardCost(reservoir, 2))
    }

    @Test
    fun `a spell written to a stack reads back equal`() {
        val spell = SpellWeaving.weave(t(pig, 70), listOf(t(cow, 30, false)), "a", UUID(0, 7))
        val stack = ItemStack(Items.EMERALD)
        Spell.write(stack, spell)
        // The plain emerald stack shows that write and of work without a woven-spell item.
        assertEquals(spell, Spell.of(stack))
        assertEquals(8.0 + 12.0, spell.instability, 1e-9)
    }
}
