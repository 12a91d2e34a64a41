/*
 * Makes a glowing beam whose hits grow stronger as it ages.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Guardian: a beam that steadily grows in intensity. */
internal object ModsT4GuardianMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BEAM
        mod.trail = TrailStyle.GLOW
        mod.damage(2.0)
        mod.speedMul(0.8)
        // Each tick stores guardian.ramp, from 1.0 up to 1.5 across the duration (3 s gives 60
        // ticks, so age 30 gives 1.25); on-hit multiplies this into damage.
        mod.onTick(ModsT4GuardianOnTick)
        mod.onHit(ModsT4GuardianOnHit)
    }
}
