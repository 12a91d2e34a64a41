/*
 * Configures the pillager mod as a chargeable, elongated bolt with dust trail, 2.0 damage and 2.0
 * range.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

internal object PillagerSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BOLT
        mod.trail = TrailStyle.DUST
        mod.shape = SpellShape.ELONGATED
        // PillagerOnHit returns at once unless ctx.flag("charged") is set.
        mod.chargeable = true
        mod.chargeStacksTime = true
        mod.damage(2.0)
        mod.range(2.0)
        mod.onHit(PillagerOnHit)
    }
}
