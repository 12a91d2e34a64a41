/*
 * Applies an effect to any struck entity, then for forms other than aura, rain and beam starts one
 * harpoon: a mutual pull when an entity was struck, otherwise a pull of the caster toward the hit
 * point.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.HARPOON_BOLT_TICKS
import io.github.zallenex.hexlove.spell.cast.HarpoonTracker
import io.github.zallenex.hexlove.spell.cast.SpellImpact

import net.minecraft.world.effect.MobEffects

internal val ModsT2CaveSpiderOnHit: (SpellCtx) -> Unit = { ctx ->
    ctx.target?.let { SpellImpact.effect(it, MobEffects.f_19614_, 100) }
    when (ctx.spell.form) {
        // Aura and rain forms get only the effect.
        SpellForm.AURA, SpellForm.RAIN -> {}
        SpellForm.BEAM -> Unit
        else -> if (!ctx.flag("harpoon_started")) {
            // The end handler checks this flag, so it then skips its own harpoon.
            ctx.setFlag("harpoon_started")
            // Entity struck → mutual pull with the target.
            // Otherwise → pull the caster toward the hit point.
            if (ctx.target != null) HarpoonTracker.startMutual(ctx.caster, ctx.target!!, HARPOON_BOLT_TICKS)
            else HarpoonTracker.start(ctx.caster, ctx.point, HARPOON_BOLT_TICKS)
        }
    }
}
