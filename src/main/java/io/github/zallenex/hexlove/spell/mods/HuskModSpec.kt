package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Husk payload: a touch spell that desiccates the target and inflicts hunger. */
internal object HuskModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.ROT
        // Shape is left as ModSpec holds it; range 1.0 is shorter than the horse touch's 1.5.
        mod.damage(2.0)
        mod.range(1.0)
        mod.onHit(HuskOnHit)
    }
}
