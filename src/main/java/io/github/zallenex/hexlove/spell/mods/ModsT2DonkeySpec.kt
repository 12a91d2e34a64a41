package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

// ── Tier2 Donkey — heavy touch that overloads the struck target ──────────────

internal val ModsT2DonkeySpec: ModSpec.() -> Unit = {
    form = SpellForm.TOUCH; trail = TrailStyle.DUST; shape = SpellShape.HEAVY
    damage(2.0); speedMul(0.75); knockback(1.0)
    onHit(ModsT2DonkeyOnHit)
}
