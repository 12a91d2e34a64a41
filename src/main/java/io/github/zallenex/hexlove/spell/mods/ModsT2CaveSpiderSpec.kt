package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

// ── Tier2 CaveSpider — poison touch + web harpoon ───────────────────────────

internal val ModsT2CaveSpiderSpec: ModSpec.() -> Unit = {
    form = SpellForm.TOUCH; trail = TrailStyle.WEB; shape = SpellShape.SEGMENTED
    damage(1.0)
    onHit(ModsT2CaveSpiderOnHit); onTick(ModsT2CaveSpiderOnTick); onEnd(ModsT2CaveSpiderOnEnd)
}
