/*
 * Configures a spec as rain with a smoke trail and wisp shape, sets its damage and range, and
 * registers PhantomOnCast and PhantomOnMove as cast and movement hooks.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Phantom — RAIN, smoke, can tap foes through walls. */
internal object PhantomSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.RAIN
        mod.trail = TrailStyle.SMOKE
        mod.shape = SpellShape.WISP
        mod.damage(1.0)
        mod.range(2.0)
        mod.onCast(PhantomOnCast)
        mod.onMove(PhantomOnMove)
    }
}
