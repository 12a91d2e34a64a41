package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Mooshroom (Troll Area) — rot-trailed touch that leaves a zone on hit. */
internal object ModsT3MooshroomMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form  = SpellForm.TOUCH
        mod.trail = TrailStyle.ROT
        mod.damage(1.0)
        // Base damage stays low at 1.0. The zone left by the hit hook carries the effect.
        mod.onHit(ModsT3MooshroomOnHit)
    }
}
