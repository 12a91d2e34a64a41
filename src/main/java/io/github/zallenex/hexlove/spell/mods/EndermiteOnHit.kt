/*
 * Once per cast, puts a parasite on a struck target: it applies the parasite effect and an
 * attached entity, both with 80, then plays an attach sound near the top of the target.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellParasite

import net.minecraft.sounds.SoundSource

/** Endermite on-hit: once per cast, attaches a parasite to the target for 80 ticks. */
internal object EndermiteOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        // Later hits in the same cast stop here, so neither the effect nor the sound repeats.
        if (!SpellImpact.once(ctx, "endermite_parasite")) return
        SpellParasite.apply(ctx.caster, target, 80)
        ModsT2.attachParasiteEntity(ctx, target, 80)
        // Attach sound near the target's head.
        val level = ctx.level
        val at = target
        level.m_6263_(
            null,
            at.m_20185_(),
            at.m_20186_() + at.m_20206_() * 0.9,
            at.m_20189_(),
            HexloveSounds.PARASITE_ATTACH.value,
            SoundSource.HOSTILE,
            0.8f,
            1.0f
        )
    }
}
