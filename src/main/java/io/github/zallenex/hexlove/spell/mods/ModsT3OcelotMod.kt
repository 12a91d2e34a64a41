/*
 * Makes a quiet touch spell with no trail and a wisp shape. It sets damage 2.0 and speed 1.0 and
 * runs the ocelot handler on hit.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Ocelot (Sneak Hit) — quiet wisp; small hit, invis after. */
internal object ModsT3OcelotMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form  = SpellForm.TOUCH
        mod.trail = TrailStyle.NONE
        mod.shape = SpellShape.WISP
        mod.damage(2.0)
        // Speed is set to a value here, unlike mods that pass a factor.
        mod.speed(1.0)
        mod.onHit(ModsT3OcelotOnHit)
    }
}
