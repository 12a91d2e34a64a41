/*
 * Configures the wolf touch spell with a dust trail, damage 1.0 and speed 0.3. It registers move,
 * hit and end handlers that home on, strike and release the caster's marked target.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Wolf — slow touch spell that marks a target and homes on it for bonus damage. */
internal object WolfModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.DUST
        mod.damage(1.0)
        mod.speed(0.3)
        mod.onMove(WolfOnMove)
        mod.onHit(WolfOnHit)
        mod.onEnd(WolfOnEnd)
    }
}
