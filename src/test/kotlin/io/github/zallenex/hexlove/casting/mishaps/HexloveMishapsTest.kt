/*
 * Checks each hexlove mishap by casting an action that does nothing but throw it. The test then
 * reads the mishap's translation key and the vectors recorded for thrown items in the
 * environment's mishap record.
 */
package io.github.zallenex.hexlove.casting.mishaps

import at.petrak.hexcasting.api.casting.OperationResult
import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.mishaps.Mishap
import io.github.zallenex.hexlove.casting.HexWorld
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HexloveMishapsTest {
    private val world = HexWorld()
    private val east = world.beast(5.0)
    private val west = world.beast(-5.0)

    /** Casts an action that throws [mishap] while the caster holds an item: the message key and where items flew. */
    private fun cast(mishap: Mishap, withCaster: Boolean = true): Pair<String, List<Vec3>> {
        // A fresh plain item goes into the main hand before every cast, so each mishap has
        // something to throw even after an earlier one emptied the hand.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(Item(Item.Properties())))
        val env = CastingEnvironment(world.level, world.player.takeIf { withCaster }, 100)
        val failing = object : Action {
            override fun operate(env: CastingEnvironment, stack: MutableList<Iota>): OperationResult = throw mishap
        }
        val shown = env.cast(failing, mutableListOf())!!
        val key = (shown.errorMessage(env, Mishap.Context(null)) as MutableComponent).key
        // Only the vector part of each recorded throw is returned.
        return key to env.mishapEnvironment.thrown.map { it.second }
    }

    @Test
    fun `each mishap shows its key and throws held items where it says`() {
        assertEquals("hexlove.mishap.breath_exchange.refused" to listOf(Vec3.ZERO), cast(MishapBreathExchange(east, west, "refused")))
        // With east at +5 and west at -5, forbidden union throws toward +X and tithe with west
        // throws toward -X, while breath exchange records a zero vector. The union also empties
        // the hand.
        assertEquals("hexlove.mishap.forbidden_union" to listOf(Vec3(1.0, 0.0, 0.0)), cast(MishapForbiddenUnion(east, west)))
        assertTrue(world.player.mainHandItem.isEmpty)
        assertEquals("hexlove.mishap.tithe.short" to listOf(Vec3(-1.0, 0.0, 0.0)), cast(MishapTithePayment(west, "short")))
        // With no caster there is nothing held to throw, so the list is empty.
        assertEquals("hexlove.mishap.soulbind.unbound" to emptyList<Vec3>(), cast(MishapSoulbindInstruction("unbound"), withCaster = false))
    }
}
