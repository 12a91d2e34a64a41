package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Parrot (Echo) — echoes on hit, or at the end on a miss. */
internal object ModsT3ParrotMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form  = SpellForm.TOUCH
        mod.trail = TrailStyle.SPARK
        mod.damage(1.0)
        // Both hooks are needed: hit echoes on contact, and end echoes only when nothing was hit.
        mod.onHit(ModsT3ParrotOnHit)
        mod.onEnd(ModsT3ParrotOnEnd)
    }
}
