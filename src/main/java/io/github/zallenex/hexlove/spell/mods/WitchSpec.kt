package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Witch — bolt; leaves a lingering area where it hits or ends. */
object WitchSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BOLT; mod.trail = TrailStyle.SMOKE; mod.damage(2.0)
        // Both hooks share the witch_cloud_done flag, so at most one cloud spawns per spell.
        mod.onHit(WitchOnHit); mod.onEnd(WitchOnEnd)
    }
}
