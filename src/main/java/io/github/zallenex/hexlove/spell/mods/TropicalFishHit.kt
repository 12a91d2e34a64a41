package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects

/** Hit: applies the rolled effect: fire, slowness or poison. */
internal object TropicalFishHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        // The codes match TropicalFishCast; a missing flag reads as 0 (fire), and any value but 0
        // or 1 gives poison.
        when ((ctx.flags["tf.effect"] ?: 0.0).toInt()) {
            0 -> target.m_20254_(3)                                   // fire for 3 seconds
            1 -> SpellImpact.effect(target, MobEffects.f_19597_, 80, 2) // slowness
            else -> SpellImpact.effect(target, MobEffects.f_19614_, 100) // poison
        }
    }
}
