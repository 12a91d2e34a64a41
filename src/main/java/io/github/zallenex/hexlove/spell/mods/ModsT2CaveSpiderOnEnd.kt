/*
 * Starts a harpoon that pulls the caster toward the spell's end point, but only if the spell
 * finishes without striking any entity and the hit handler has not already started one.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.HARPOON_BOLT_TICKS
import io.github.zallenex.hexlove.spell.cast.HarpoonTracker

internal val ModsT2CaveSpiderOnEnd: (SpellCtx) -> Unit = { ctx ->
    when (ctx.spell.form) {
        SpellForm.AURA, SpellForm.RAIN -> {}
        // Beam form gets its pull from the per-tick handler instead.
        SpellForm.BEAM -> Unit
        else -> if (!ctx.everHit && !ctx.flag("harpoon_started")) {
            val hb = ctx.hitBlock
            if (hb != null && !ctx.level.m_8055_(hb).m_60795_()) {
                // The hit handler sets the same flag, so at most one harpoon starts.
                ctx.setFlag("harpoon_started")
                // Only a block struck at the trajectory end pulls the caster.
                HarpoonTracker.start(ctx.caster, ctx.point, HARPOON_BOLT_TICKS)
            }
        }
    }
}
