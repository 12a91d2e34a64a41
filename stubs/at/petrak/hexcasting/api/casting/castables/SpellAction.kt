// Stand-in for Hex Casting's SpellAction (not served here): only what hexlove calls.
package at.petrak.hexcasting.api.casting.castables

import at.petrak.hexcasting.api.casting.OperationResult
import at.petrak.hexcasting.api.casting.ParticleSpray
import at.petrak.hexcasting.api.casting.RenderedSpell
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.Iota

/** An action that reads [argc] arguments and returns a spell for the casting to pay for and apply. */
interface SpellAction : Action {
    val argc: Int

    fun execute(args: List<Iota>, env: CastingEnvironment): Result

    override fun operate(env: CastingEnvironment, stack: MutableList<Iota>): OperationResult {
        val result = execute(popArgs(stack, argc), env)
        // opCount is dropped here. In Hex Casting it is added to the casting's count of used ops.
        return OperationResult(result.cost, result.effect, result.particles)
    }

    data class Result(val effect: RenderedSpell, val cost: Long, val particles: List<ParticleSpray>, val opCount: Long = 1)
}
