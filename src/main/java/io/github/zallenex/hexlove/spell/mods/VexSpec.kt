/*
 * Configures a Vex mod as a wisp-shaped, smoke-trailed aura with damage, speed and range
 * multipliers, and registers cast, move and end hooks.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

object VexSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.AURA; mod.trail = TrailStyle.SMOKE; mod.shape = SpellShape.WISP
        mod.damage(2.0); mod.speed(2.0); mod.rangeMul(1.5)
        // No hit hook is set, and VexOnEnd covers the case where nothing was hit.
        mod.onCast(VexOnCast); mod.onMove(VexOnMove); mod.onEnd(VexOnEnd)
    }
}
