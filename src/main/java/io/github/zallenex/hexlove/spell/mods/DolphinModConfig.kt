package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * dolphin_mod: rain form, droplet trail, elongated shape, with a distance-based damage bonus on hit.
 */
internal object DolphinModConfig : (ModSpec) -> Unit {
    /**
     * Only a hit hook is registered, so all of the distance bonus comes from DolphinOnHit.
     */
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.RAIN
        mod.trail = TrailStyle.DROPLET
        mod.shape = SpellShape.ELONGATED

        mod.damage(1.0)
        mod.speed(1.0)
        // Range also feeds the touch-form fallback in DolphinOnHit.
        mod.range(2.0)

        mod.onHit(DolphinOnHit)
    }
}
