package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

// ── Tier2 Bat — smoke wisp that seeks living entities ──────────────────────

internal val ModsT2BatSpec: ModSpec.() -> Unit = {
    form = SpellForm.AURA; trail = TrailStyle.SMOKE; shape = SpellShape.WISP
    damage(1.0)
    speed(0.5)
    onMove(ModsT2BatOnMove); onHit(ModsT2BatOnHit)
}
