/*
 * Reads one entity argument, requires it to be in range of the caster, and pushes a single boolean
 * from BreedingSupport saying whether that entity is ready to mate. ActionGuard wraps the whole
 * evaluation under the matchmakers_purification key.
 */
package io.github.zallenex.hexlove.casting.actions.spells

import at.petrak.hexcasting.api.casting.OperatorUtils
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.BooleanIota
import at.petrak.hexcasting.api.casting.iota.Iota
import io.github.zallenex.hexlove.casting.ActionGuard
import io.github.zallenex.hexlove.casting.InfatuationConstMediaAction
import io.github.zallenex.hexlove.casting.MediaCosts
import io.github.zallenex.hexlove.charm.BreedingSupport

object OpMatchmakersPurification : InfatuationConstMediaAction {
    override val argc: Int = 1
    override val mediaCost: Long
        get() = MediaCosts.matchmakersPurification()

    override fun execute(
        args: List<Iota>,
        env: CastingEnvironment
    ): List<Iota> = ActionGuard.guard("matchmakers_purification") {
        val target = OperatorUtils.getEntity(args, 0, argc)
        // The range check runs before any breeding facts are read.
        env.assertEntityInRange(target)

        val ready = BreedingSupport.isReadyToMate(BreedingSupport.facts(target))
        listOf(BooleanIota(ready))
    }
}
