/*
 * Presents the motile's flag map as a mutable set of entity ids, so set membership and
 * `motile.flags` are the same shared state. Each element is stored as a prefixed flag key with
 * value 1.0, and the set reads and edits those keys in place.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.Motile

/** Set view of struck entity ids, stored as `bat.struck.<id>` flags on the motile; iteration is unsupported. */
internal class BatAlreadyStruckSet(private val motile: Motile) : MutableSet<Double> {
    /**
     * `toInt` truncates toward zero, so ids that differ only in their fraction share one key:
     * after add(5.7), contains(5.2) is true and add(5.2) returns false.
     */
    private fun key(v: Double) = "bat.struck.${v.toInt()}"

    /**
     * Counts by scanning every flag key for the prefix on each call, so it is linear in the total
     * number of flags.
     */
    override val size: Int get() = motile.flags.keys.count { it.startsWith("bat.struck.") }
    override fun isEmpty(): Boolean = motile.flags.keys.none { it.startsWith("bat.struck.") }
    override fun contains(element: Double) = motile.flags.containsKey(key(element))
    override fun containsAll(elements: Collection<Double>) = elements.all(::contains)

    override fun add(element: Double): Boolean {
        if (motile.flags.containsKey(key(element))) return false
        motile.flags[key(element)] = 1.0
        return true
    }

    /**
     * `map` runs `add` on every element before `any` is checked, so all new ids are stored; the
     * result is true when at least one was new.
     */
    override fun addAll(elements: Collection<Double>): Boolean = elements.map(::add).any { it }

    /**
     * Returns true only when a flag for that key existed and was removed.
     */
    override fun remove(element: Double) = motile.flags.remove(key(element)) != null
    override fun removeAll(elements: Collection<Double>): Boolean = throw UnsupportedOperationException()
    override fun retainAll(elements: Collection<Double>): Boolean = throw UnsupportedOperationException()
    override fun clear() {
        motile.flags.keys.removeAll { it.startsWith("bat.struck.") }
    }

    override fun iterator(): MutableIterator<Double> = throw UnsupportedOperationException()
}
