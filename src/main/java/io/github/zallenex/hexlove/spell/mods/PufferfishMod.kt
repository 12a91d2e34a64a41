/*
 * Turns a spell mod into a spiked rain with a spark trail and damage 2.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

internal object PufferfishMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.RAIN
        mod.trail = TrailStyle.SPARK
        mod.shape = SpellShape.SPIKED
        mod.damage(2.0)
        // PufferfishHit then damages living entities within 3 of the target, once per cast.
        mod.onHit(PufferfishHit)
    }
}
