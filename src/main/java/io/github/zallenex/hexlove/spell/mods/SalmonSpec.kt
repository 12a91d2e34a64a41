package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Salmon — RAIN, droplets, homes back to the owner near the end of range. */
internal object SalmonSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.RAIN
        mod.trail = TrailStyle.DROPLET
        mod.damage(2.0)
        mod.range(2.0)
        // There is no cast hook; homing is decided on each move from distance travelled against
        // range.
        mod.onMove(SalmonOnMove)
    }
}
