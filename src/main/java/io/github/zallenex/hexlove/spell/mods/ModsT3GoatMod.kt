/*
 * Sets up the goat spell on the ModSpec it receives: touch form, ram trail, spiked shape and a
 * damage of 2.0, then attaches four handlers.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Goat — spiked ram touch with cast, move, hit and end hooks. */
internal object ModsT3GoatMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form  = SpellForm.TOUCH
        mod.trail = TrailStyle.RAM
        mod.shape = SpellShape.SPIKED
        mod.damage(2.0)
        // One handler is attached for each stage: cast, move, hit and end.
        mod.onCast(GoatDashTouch)
        mod.onMove(GoatAccelerate)
        mod.onHit(GoatTargetShove)
        mod.onEnd(GoatAuraShove)
    }
}
