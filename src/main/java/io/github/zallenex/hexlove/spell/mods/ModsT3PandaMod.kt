package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Panda (Lazy/Sneeze) — lazy roll on cast, sneeze charge on hit. */
internal object ModsT3PandaMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form  = SpellForm.TOUCH
        mod.trail = TrailStyle.DUST
        // Base damage is only 0.5. The lazy cast roll may add 2.0 potency.
        mod.damage(0.5)
        mod.onCast(ModsT3PandaOnCast)
        mod.onHit(ModsT3PandaOnHit)
    }
}
