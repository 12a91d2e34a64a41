package io.github.zallenex.hexlove.item

/**
 * The two tiers of the [InfuserItem].
 *
 * A tier is a parcel of numbers: its slots, its flask capacity, and a
 * rational factor by which a draw from the flask is discounted.
 */
enum class InfuserTier(
    /** The slots on the item. */
    val slots: Int,
    /** The flask capacity, in units. */
    val capacity: Int,
    /** Units drawn per [drawDenominator] units of debt cleared. */
    val drawNumerator: Int,
    val drawDenominator: Int,
) {
    BRASS(slots = 2, capacity = 9_000, drawNumerator = 1, drawDenominator = 1),
    /**
     * Four units drawn per five of debt: clearing 10 debt draws 8.
     */
    CRYSTALLIZED(slots = 4, capacity = 18_000, drawNumerator = 4, drawDenominator = 5);

    /**
     * The units the flask must give up to clear [debt], rounded up.
     */
    fun drawFor(debt: Int): Int {
        // Widened to Long so the product can't overflow Int before the division.
        val numerator = debt.toLong() * drawNumerator
        // Adding denominator - 1 rounds up. For CRYSTALLIZED, debt 10 gives (40 + 4) / 5 = 8, and
        // debt 3 gives (12 + 4) / 5 = 3.
        return ((numerator + drawDenominator - 1) / drawDenominator).toInt()
    }

    /**
     * The debt one draw of [drawn] units clears, rounded down.
     */
    fun clearedBy(drawn: Int): Int =
        ((drawn.toLong() * drawDenominator) / drawNumerator).toInt()

    /**
     * True for any ratio other than 1, so BRASS is false and CRYSTALLIZED is true.
     */
    val discounted: Boolean get() = drawNumerator != drawDenominator
}
