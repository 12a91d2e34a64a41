/*
 * Checks how TithePlanner.distribute splits a requested amount across sources, each able to give
 * its health minus its existing debt.
 */
package io.github.zallenex.hexlove.casting.tithe

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class TithePlannerTest {
    /**
     * Fixed UUIDs keep the expected portion order a, b, c stable.
     */
    private val a = UUID(0, 1)
    private val b = UUID(0, 2)
    private val c = UUID(0, 3)

    private fun amounts(plan: TithePlan) = plan.portions.associate { it.entity to it.amount }

    @Test
    fun `a source that runs dry leaves its share to the others in the next round`() {
        // Splitting 9 three ways asks 3 of each. Source a can give only 2, so the missing 1 is
        // split between b and c, giving 3.5 each.
        val plan = TithePlanner.distribute(9.0, listOf(TitheSource(a, 2.0, 0.0), TitheSource(b, 10.0, 0.0), TitheSource(c, 10.0, 0.0)))
        val paid = amounts(plan)
        assertEquals(2.0, paid.getValue(a), 1e-9)
        assertEquals(3.5, paid.getValue(b), 1e-9)
        assertEquals(3.5, paid.getValue(c), 1e-9)
        assertEquals(9.0, plan.total, 1e-9)
        assertEquals(listOf(a, b, c), plan.portions.map { it.entity })
    }

    @Test
    fun `existing debt lowers capacity and the plan falls short when every source is exhausted`() {
        // Capacities are 5-2=3, 4-4=0 and 6-0=6, so only 9 of the requested 20 is planned and b
        // gets no portion.
        val plan = TithePlanner.distribute(20.0, listOf(TitheSource(a, 5.0, 2.0), TitheSource(b, 4.0, 4.0), TitheSource(c, 6.0, 0.0)))
        val paid = amounts(plan)
        assertEquals(3.0, paid.getValue(a), 1e-9)
        assertEquals(6.0, paid.getValue(c), 1e-9)
        assertTrue(b !in paid, "a source whose debt equals its health pays nothing")
        assertEquals(9.0, plan.total, 1e-9)
    }

    @Test
    fun `a bad request gives an empty plan`() {
        val sources = listOf(TitheSource(a, 10.0, 0.0))
        // NaN, infinite, negative and zero requests all yield no portions and a total of 0, as
        // does an empty source list.
        for (requested in listOf(Double.NaN, Double.POSITIVE_INFINITY, -3.0, 0.0)) {
            val plan = TithePlanner.distribute(requested, sources)
            assertTrue(plan.portions.isEmpty(), "request $requested")
            assertEquals(0.0, plan.total)
        }
        assertTrue(TithePlanner.distribute(5.0, emptyList()).portions.isEmpty())
    }
}
