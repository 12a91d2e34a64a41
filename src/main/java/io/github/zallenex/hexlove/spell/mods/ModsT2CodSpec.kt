package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

// ── Tier2 Cod — zigzagging knockback droplet ─────────────────────────────────

internal val ModsT2CodSpec: ModSpec.() -> Unit = {
    form = SpellForm.RAIN; trail = TrailStyle.DROPLET
    damage(1.0); knockback(2.0)
    onMove(ModsT2CodOnMove)
}
