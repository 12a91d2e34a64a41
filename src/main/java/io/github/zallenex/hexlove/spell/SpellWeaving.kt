/*
 * Computes the weaver's instability budget, shard cost and cast cost for a core thread and its mod
 * threads. totalInstability counts the core first and then the reservoir in order, doubling every
 * thread whose donor has already been seen. accepts prices a new thread the same way before
 * comparing the total with capFor.
 */
package io.github.zallenex.hexlove.spell

import net.minecraft.resources.ResourceLocation
import java.util.UUID

/**
 * The weaver's rules. Every thread adds instability, more the lower its integrity and doubled for a
 * donor already in the weave; the total must stay within the cap, which stabilizers raise.
 */
object SpellWeaving {
    const val BASE_CAP = 30.0
    const val CAP_PER_STABILIZER = 15.0
    const val MOD_CAST_COST = 1

    /** A thread at integrity 100 adds 5; each missing integrity point adds 0.1 more. */
    fun instabilityOf(integrity: Int, repeatsDonor: Boolean): Double =
        (5.0 + (100 - integrity.coerceIn(0, 100)) / 10.0) * (if (repeatsDonor) 2.0 else 1.0)

    /**
     * A negative stabilizer count counts as zero; two stabilizers give 30 + 15 * 2 = 60.
     */
    fun capFor(stabilizers: Int): Double = BASE_CAP + CAP_PER_STABILIZER * stabilizers.coerceAtLeast(0)

    fun totalInstability(core: WovenThread?, reservoir: List<WovenThread>): Double {
        val seen = HashSet<ResourceLocation>()
        // A thread at integrity 80 adds 5 + 20 / 10 = 7, or 14 when its donor has already been
        // counted.
        return (listOfNotNull(core) + reservoir).sumOf { instabilityOf(it.integrity, !seen.add(it.donor)) }
    }

    /** Whether a thread of [donor] at [integrity] can join without passing the cap. */
    fun accepts(core: WovenThread?, reservoir: List<WovenThread>, integrity: Int, stabilizers: Int, donor: ResourceLocation): Boolean {
        // A second thread of the same donor is doubled here, matching how totalInstability counts
        // it once it joins.
        val repeats = core?.donor == donor || reservoir.any { it.donor == donor }
        return totalInstability(core, reservoir) + instabilityOf(integrity, repeats) <= capFor(stabilizers)
    }

    /** One amethyst shard per mod thread, one less for every two stabilizers. */
    fun craftShardCost(reservoir: List<WovenThread>, stabilizers: Int): Int =
        (reservoir.size - stabilizers.coerceAtLeast(0) / 2).coerceAtLeast(0)

    /** Each mod thread adds [MOD_CAST_COST] to the cast's cost. */
    fun castCostOf(baseCost: Int, mods: List<WovenThread>): Int = baseCost + MOD_CAST_COST * mods.size

    fun weave(core: WovenThread, mods: List<WovenThread>, author: String, authorId: UUID?): Spell =
        Spell(core, mods, totalInstability(core, mods), author, authorId)
}
