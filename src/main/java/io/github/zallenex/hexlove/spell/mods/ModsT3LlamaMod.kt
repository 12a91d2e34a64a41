/*
 * Makes a bolt spell with a droplet trail. It fires two bolts spread by 15.0, with damage 1.0 and
 * a damage factor of 0.7, which gives 0.7 per bolt.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Llama (Spit Volley) — 2 weak bolts, -30% damage each. */
internal object ModsT3LlamaMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form  = SpellForm.BOLT
        mod.trail = TrailStyle.DROPLET
        mod.damage(1.0)
        mod.count(2)
        mod.spreadSet(15.0)
        mod.damageMul(0.7)
    }
}
