/*
 * Configures the ravager mod as a heavy touch spell with rot trail, 3.0 damage and 2.0 knockback,
 * adding the 40-tick stun from RavagerOnHit.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

internal object RavagerSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.ROT
        mod.shape = SpellShape.HEAVY
        mod.damage(3.0)
        mod.knockback(2.0)
        mod.onHit(RavagerOnHit)
    }
}
