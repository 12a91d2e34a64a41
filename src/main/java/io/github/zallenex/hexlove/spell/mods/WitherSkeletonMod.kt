package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * Applied to a ModSpec, it makes a touch spell with 3.0 damage and attaches WitherSkeletonOnCast.
 */
object WitherSkeletonMod : (ModSpec) -> Unit {

    override fun invoke(modSpec: ModSpec) {
        modSpec.form = SpellForm.TOUCH
        modSpec.trail = TrailStyle.SMOKE
        modSpec.shape = SpellShape.SPIKED

        modSpec.damage(3.0)

        modSpec.onHit(WitherSkeletonOnCast)
    }
}
