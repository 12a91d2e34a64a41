package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * Touch form with a frost trail and damage 2; each hit also runs ModsT3PolarBearOnHit.
 */
internal object PolarBearMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.FROST
        mod.damage(2.0)
        mod.onHit(ModsT3PolarBearOnHit)
    }
}
