// Stand-in for Hex Casting's Action (not served here): what the casting runs for one pattern.
package at.petrak.hexcasting.api.casting.castables

import at.petrak.hexcasting.api.casting.OperationResult
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.mishaps.CastingMishap

/**
 * Changes a plain iota list in place. Hex Casting's Action returns a new casting image instead.
 */
interface Action {
    /** Takes its arguments off the top of [stack], pushes what it returns and says what it costs. */
    fun operate(env: CastingEnvironment, stack: MutableList<Iota>): OperationResult
}

/** Removes the top [argc] iotas and returns them deepest first, so index 0 is the first argument. */
internal fun popArgs(stack: MutableList<Iota>, argc: Int): List<Iota> {
    if (stack.size < argc) throw CastingMishap("hexcasting.mishap.not_enough_args", argc, stack.size)
    val args = stack.subList(stack.size - argc, stack.size)
    val copy = args.toList()
    args.clear()
    return copy
}
