package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * glow_squid_mod: aura form, glow trail. On hit: glowing + a 30s bleed (100-damage stack).
 */
internal object GlowSquidModConfig : (ModSpec) -> Unit {
    /**
     * Aura form; the glowing and bleed come from GlowSquidOnHit.
     */
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.AURA
        mod.trail = TrailStyle.GLOW
        mod.damage(1.0)
        mod.onHit(GlowSquidOnHit)
    }
}
