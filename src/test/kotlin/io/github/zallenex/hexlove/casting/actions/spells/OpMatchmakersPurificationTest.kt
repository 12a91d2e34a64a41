/*
 * Checks OpMatchmakersPurification through a CastingEnvironment holding 1,000,000 media. A
 * successful cast returns null and replaces the entity on the stack with a boolean, and each
 * success deducts the op's media cost.
 */
package io.github.zallenex.hexlove.casting.actions.spells

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.BooleanIota
import at.petrak.hexcasting.api.casting.iota.EntityIota
import at.petrak.hexcasting.api.casting.iota.Iota
import io.github.zallenex.hexlove.casting.HexWorld
import io.github.zallenex.hexlove.casting.MediaCosts
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class OpMatchmakersPurificationTest {
    private val world = HexWorld()
    private val env = CastingEnvironment(world.level, world.player, 1_000_000)

    private fun cast(stack: MutableList<Iota>) = env.cast(OpMatchmakersPurification, stack)

    @Test
    fun `pushes whether the target is ready to mate and charges its media each time`() {
        val inLove = world.beast(3.0).apply { setInLoveTime(600) }
        // Both chickens have love time, but the second also has a positive age and yields false.
        val cooling = world.beast(4.0).apply { setInLoveTime(600); setAge(6000) }
        val stack = mutableListOf<Iota>(EntityIota(inLove))
        assertNull(cast(stack))
        assertEquals(listOf(BooleanIota(true)), stack)
        stack[0] = EntityIota(cooling)
        assertNull(cast(stack))
        assertEquals(listOf(BooleanIota(false)), stack)
        // Two casts succeeded, so twice the cost is deducted even though one answer was false.
        assertEquals(1_000_000 - 2 * MediaCosts.matchmakersPurification(), env.media)
    }

    @Test
    fun `a target out of range mishaps and costs nothing`() {
        val far = world.beast(40.0).apply { setInLoveTime(600) }
        // A chicken 40 blocks away produces a non-null mishap, leaves the media untouched and
        // sends the player exactly one message.
        assertNotNull(cast(mutableListOf(EntityIota(far))))
        assertEquals(1_000_000, env.media)
        assertEquals(1, world.player.messages.size)
    }
}
