// Stand-in for Hex Casting's ConstMediaAction (not served here): only what hexlove calls.
package at.petrak.hexcasting.api.casting.castables

import at.petrak.hexcasting.api.casting.OperationResult
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota

/** An action that reads [argc] arguments, pushes the iotas it returns and always costs [mediaCost]. */
interface ConstMediaAction : Action {
    val argc: Int
    val mediaCost: Long
        get() = 0

    fun execute(args: List<Iota>, env: CastingEnvironment): List<Iota>

    override fun operate(env: CastingEnvironment, stack: MutableList<Iota>): OperationResult {
        // Only reports the cost; Hex Casting also counts the op and queues media use.
        stack.addAll(execute(popArgs(stack, argc), env))
        return OperationResult(mediaCost, null, emptyList())
    }
}
