package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Silverfish — TOUCH sparks, splits damage to hostiles around the struck target. */
internal object SilverfishSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.SPARK
        mod.shape = SpellShape.SEGMENTED
        mod.damage(1.0)
        // The spec only sets base stats; the damage split to nearby hostiles happens in the hit
        // hook.
        mod.onHit(SilverfishOnHit)
    }
}
