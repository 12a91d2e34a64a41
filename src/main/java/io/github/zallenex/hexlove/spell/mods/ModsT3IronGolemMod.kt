/*
 * Turns the ModSpec into a heavy touch spell with a dust trail. It passes damage 3.0, width factor
 * 1.4, speed factor 0.7 and knockback 3.0, and attaches the golem on-hit handler.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Iron Golem (Blocking) — heavy, slow, high knockback. */
internal object ModsT3IronGolemMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form  = SpellForm.TOUCH
        mod.trail = TrailStyle.DUST
        mod.shape = SpellShape.HEAVY
        mod.damage(3.0)
        mod.widthMul(1.4)
        mod.speedMul(0.7)
        mod.knockback(3.0)
        mod.onHit(ModsT3IronGolemOnHit)
    }
}
