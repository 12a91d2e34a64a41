/*
 * Configures a mod spec when invoked: it sets the bolt form, ink trail and wisp shape, applies
 * damage 1.0 and speed 0.9 through the spec's own methods, and registers `SquidOnHit` and
 * `SquidOnCast` as handlers.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Squid — ink-trailed wisp bolt. */
internal object SquidModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BOLT
        mod.trail = TrailStyle.INK
        mod.shape = SpellShape.WISP
        mod.damage(1.0)
        mod.speed(0.9)
        mod.onHit(SquidOnHit)
        mod.onCast(SquidOnCast)
    }
}
