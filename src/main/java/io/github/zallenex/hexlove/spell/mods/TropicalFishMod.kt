package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Its colours roll when it's cast, one of three pairs: orange and yellow, blue and pale blue,
 *  green and pale green. The colour shows the effect. */
internal object TropicalFishMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.RAIN
        mod.trail = TrailStyle.DROPLET
        mod.damage(1.0)
        mod.speed(0.5)
        // The cast hook sets the effect flag; a hit without it always defaults to fire.
        mod.onCast(TropicalFishCast)
        mod.onHit(TropicalFishHit)
    }
}
