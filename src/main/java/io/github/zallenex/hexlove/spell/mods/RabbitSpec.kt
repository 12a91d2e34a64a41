/*
 * Configures a spec as touch with a dust trail, sets damage, speed and range, and registers the
 * bounce-adding cast hook and the gravity-raising move hook.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Rabbit — TOUCH dust that hops along the ground. */
internal object RabbitSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.DUST
        mod.damage(1.0)
        mod.speed(0.8)
        mod.range(2.0)
        mod.onCast(RabbitOnCast)
        mod.onMove(RabbitOnMove)
    }
}
