package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Endermite payload: touch spell that plants a parasite in the target. */
internal object EndermiteModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.INK
        mod.shape = SpellShape.SEGMENTED
        // A touch spell with higher base damage; the parasite itself comes from EndermiteOnHit.
        mod.damage(3.0)
        mod.onHit(EndermiteOnHit)
    }
}
