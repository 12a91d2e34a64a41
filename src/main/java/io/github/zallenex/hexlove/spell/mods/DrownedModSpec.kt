package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Drowned payload: watery bolt that drowns the target while the caster is wet. */
internal object DrownedModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BOLT
        mod.trail = TrailStyle.DROPLET
        mod.shape = SpellShape.ELONGATED
        mod.damage(2.0)
        mod.widthMul(1.4)
        // All drowning behaviour sits in DrownedOnHit; this spec only sets the bolt's form, look
        // and base stats.
        mod.onHit(DrownedOnHit)
    }
}
