/*
 * Holds a cast's mutable numbers and applies thread stat ops to them: apply copies the base, then
 * runs each StatOp on the copy in list order with its scale, so later ops see the results of
 * earlier ones.
 */
package io.github.zallenex.hexlove.spell

/**
 * A cast's numbers. [duration] is in seconds, [tickRate] in hits per second, [spread] in degrees;
 * [pierce] is how many extra targets a hit passes through.
 */
class SpellStats(
    var cost: Int = 0,
    var potency: Double = 0.0,
    var speed: Double = 1.0,
    var range: Double = 0.0,
    var width: Double = 0.0,
    var pierce: Int = 0,
    var knockback: Double = 0.0,
    var duration: Double = 0.0,
    var tickRate: Double = 1.0,
    var count: Int = 1,
    var spread: Double = 0.0,
) {
    /**
     * Passes every field by position; a field added to the class but left out here would fall back
     * to its default in every result of apply.
     */
    fun copy() = SpellStats(cost, potency, speed, range, width, pierce, knockback, duration, tickRate, count, spread)

    companion object {
        /** A copy of [base] with each op applied in order at its scale; [base] is left unchanged. */
        fun apply(base: SpellStats, ops: List<Pair<StatOp, Double>>): SpellStats =
            base.copy().also { s -> ops.forEach { (op, scale) -> op.applyTo(s, scale) } }
    }
}

/**
 * One stat change a thread brings, applied at the thread's scale: an add adds `value * scale`, a
 * set moves the stat `scale` of the way to the value, a multiply applies `scale` of the factor.
 */
fun interface StatOp {
    fun applyTo(stats: SpellStats, scale: Double)
}
