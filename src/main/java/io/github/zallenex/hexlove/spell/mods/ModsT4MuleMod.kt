/*
 * Sets up a single dust touch with weak damage and added knockback.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Mule: a single weak touch with extra knockback. */
internal object ModsT4MuleMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.DUST
        mod.damage(1.0)
        mod.count(1)
        mod.knockback(1.0)
        mod.damageMul(0.6)
        // The cast hook sets spread to 4.0 only when it is exactly 0.0, so any spread already set
        // is kept.
        mod.onCast(ModsT4MuleOnCast)
    }
}
