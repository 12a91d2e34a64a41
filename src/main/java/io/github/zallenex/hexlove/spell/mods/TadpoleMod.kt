/*
 * Makes a spell mod a segmented touch with a smoke trail and damage 1, wiring cast, move and hit
 * callbacks.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

internal object TadpoleMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.SMOKE
        mod.shape = SpellShape.SEGMENTED
        mod.damage(1.0)
        mod.onCast(TadpoleCast)
        mod.onMove(TadpoleMove)
        // The hit callback adds the distance travelled to the damage, capped at 4.
        mod.onHit(TadpoleHit)
    }
}
