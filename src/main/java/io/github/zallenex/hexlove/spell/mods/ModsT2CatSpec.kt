package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

// ── Tier2 Cat — smoke touch that scares and bounces hits onto the target ────

internal val ModsT2CatSpec: ModSpec.() -> Unit = {
    form = SpellForm.TOUCH; trail = TrailStyle.SMOKE
    damage(1.0); speed(0.3)
    onHit(ModsT2CatOnHit)
}
