package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Trader Llama — bolt; a random little effect on the caster. */
object TraderLlamaSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BOLT; mod.trail = TrailStyle.SPARK; mod.damage(2.0)
        // Only an on-cast hook, so the random effect fires whether or not the bolt hits.
        mod.onCast(TraderLlamaOnCast)
    }
}
