/*
 * Configures a spec as segmented touch with a droplet trail and a 1.2 width multiplier, and
 * registers SlimeOnCast for the bounce timer and SlimeOnHit for slowing.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Slime — wide SEGMENTED TOUCH droplets, bounces until expired, slows on hit. */
internal object SlimeSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.DROPLET
        mod.shape = SpellShape.SEGMENTED
        mod.damage(1.0)
        mod.widthMul(1.2)
        // Each application starts the bounces.any_until timer or extends it.
        mod.onCast(SlimeOnCast)
        mod.onHit(SlimeOnHit)
    }
}
