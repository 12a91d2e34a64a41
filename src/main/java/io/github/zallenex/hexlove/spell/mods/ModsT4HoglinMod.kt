/*
 * Sets up a heavy rotting bolt and hands its firing to a cast hook.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Hoglin: a heavy rotting bolt fired as a shotgun. */
internal object ModsT4HoglinMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BOLT
        mod.trail = TrailStyle.ROT
        mod.shape = SpellShape.HEAVY
        // The cast hook fires a shotgun itself and sets hoglin.suppress_default_bolt, but does
        // nothing when donorRank is above zero.
        mod.onCast(ModsT4HoglinOnCast)
    }
}
