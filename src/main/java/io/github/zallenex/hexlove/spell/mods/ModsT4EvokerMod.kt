package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Evoker: sparking bolts that rain down. */
internal object ModsT4EvokerMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.RAIN
        mod.trail = TrailStyle.SPARK
        // Adds a flat 2.0 damage; the on-hit behaviour is the EVOKER shell's own in ModsT4.
        mod.damage(2.0)
    }
}
