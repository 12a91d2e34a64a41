/*
 * Makes a spell mod a heavy touch with a dust trail, damage 2, knockback 2 and width times 1.2.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

internal object TurtleMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.DUST
        mod.shape = SpellShape.HEAVY
        mod.damage(2.0)
        mod.knockback(2.0)
        mod.widthMul(1.2)
        // On cast it also grants the caster a shell for 120 ticks.
        mod.onCast(TurtleCast)
    }
}
