/*
 * Configures a touch spell with the ROT trail, the HEAVY shape and 2.0 damage, whose hit applies
 * SpellFever to the target.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle
import io.github.zallenex.hexlove.spell.cast.SpellFever
import io.github.zallenex.hexlove.spell.cast.SpellImpact

object ZombifiedPiglinMod : (ModSpec) -> Unit {

    override fun invoke(modSpec: ModSpec) {
        modSpec.form = SpellForm.TOUCH
        modSpec.trail = TrailStyle.ROT
        modSpec.shape = SpellShape.HEAVY

        modSpec.damage(2.0)

        modSpec.onHit { ctx ->
            val target = ctx.target ?: return@onHit
            // SpellImpact.once, keyed by "zombified_piglin_fever", gates the fever, and a false
            // result skips it. A missing target returns earlier, before once is called.
            if (!SpellImpact.once(ctx, "zombified_piglin_fever")) return@onHit
            SpellFever.apply(target)
        }
    }
}
