/*
 * Sets up a large, slow flame bolt with two crater handlers. On hit the target is ignited; both
 * handlers share the once key ghast_crater, and the end handler skips entirely if anything was
 * hit.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Ghast: a huge, slow fireball that leaves a crater. */
internal object ModsT4GhastMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BOLT
        mod.trail = TrailStyle.FLAME
        mod.shape = SpellShape.HEAVY
        mod.damage(3.0)
        mod.widthMul(2.5)
        mod.speedMul(0.9)
        mod.onHit(ModsT4GhastOnHit)
        mod.onEnd(ModsT4GhastOnEnd)
    }
}
