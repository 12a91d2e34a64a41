/*
 * Covers two parts of the soul-thread system. The first is the node puzzle solver, whose boards
 * are long bitmasks of lit cells. The second is the soul thread item's data, name and tooltip once
 * it is filled from a donor.
 */
package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.bond.Desire
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SoulThreadTest {
    @Test
    fun `the node solver clears a scrambled board and refuses a lit jammed cell`() {
        // cellIndex results are combined with or, so each one is a single-cell mask and the
        // scramble is a mask of three cells.
        val jam = NodeTouch.cellIndex(4, 4)
        val scramble = NodeTouch.cellIndex(1, 2) or NodeTouch.cellIndex(3, 0) or NodeTouch.cellIndex(2, 2)
        // Clicking the three scramble cells on an empty 5-wide board, with knight-shaped touches
        // and seed 7, leaves some cells lit.
        val board = NodePuzzleSolver.applyClicks(0L, scramble, jam, 5, TouchShape.KNIGHT, 7L)
        assertNotEquals(0L, board)
        val solution = NodePuzzleSolver.solve(board, jam, 5, TouchShape.KNIGHT, 7L)!!
        // Applying the solver's clicks with the same size, shape and seed must clear the board to
        // 0.
        assertEquals(0L, NodePuzzleSolver.applyClicks(board, solution, jam, 5, TouchShape.KNIGHT, 7L))
        // With the jammed cell itself lit, solve must return null.
        assertNull(NodePuzzleSolver.solve(board or jam, jam, 5, TouchShape.KNIGHT, 7L))
    }

    @Test
    fun `a filled thread names its donor and warns when shattered`() {
        HexloveFixture.start()
        val stack = ItemStack(HexloveItems.SOUL_THREAD.value)
        val cow = ResourceLocation("minecraft", "cow")
        // Fills the stack from a cow with integrity 20, the cow's donor desires and a custom name.
        ThreadData.write(stack, cow, 20, ThreadDesires.forDonor(cow), null, null, Component.m_237113_("Bessie"))
        assertEquals(setOf(Desire.GRAZE, Desire.HERD, Desire.PANIC_WHEN_HURT), ThreadData.desires(stack))
        assertTrue(((stack.item.m_7626_(stack) as MutableComponent).args[0] as Component).getString().contains("cow"))
        val tooltip = ArrayList<Component>()
        stack.item.m_7373_(stack, null, tooltip, TooltipFlag.f_256752_)
        // The tooltip lines read back as their keys, so this checks which lines appear and in what
        // order, including the shattered warning at integrity 20.
        assertEquals(listOf("item.hexlove.soul_thread.integrity", "item.hexlove.soul_thread.remembers", "item.hexlove.soul_thread.shattered"),
            tooltip.map { it.getString() })
    }
}
