/*
 * Configures a Strider mod as a flame-trailed touch spell with damage(1.5), and registers one hook
 * per stage (cast, move, hit, end) so that both a hit and a miss produce an impact.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Strider — flame-trailed touch spell. */
object StriderSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH; mod.trail = TrailStyle.FLAME; mod.damage(1.5)
        mod.onCast(StriderOnCast); mod.onMove(StriderOnTrail); mod.onHit(StriderImpact); mod.onEnd(StriderOnEnd)
    }
}
