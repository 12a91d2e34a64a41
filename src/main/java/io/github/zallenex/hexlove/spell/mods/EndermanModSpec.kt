package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Enderman payload: beam that scatters the target and, when charged, warps the caster to the end point. */
internal object EndermanModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BEAM
        mod.trail = TrailStyle.INK
        mod.shape = SpellShape.WISP
        mod.damage(1.0)
        // EndermanOnCast arms the warp only when the "charged" flag is set; without it the beam
        // just scatters targets.
        mod.chargeable = true
        mod.onCast(EndermanOnCast)
        mod.onHit(EndermanOnHit)
        mod.onEnd(EndermanOnEnd)
    }
}
