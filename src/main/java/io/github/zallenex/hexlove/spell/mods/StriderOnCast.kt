/*
 * On cast, aura and rain forms lay a molten puddle owned by the caster's UUID; every other form
 * does nothing here.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.MoltenTrail
import io.github.zallenex.hexlove.spell.cast.SpellCast

internal object StriderOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        when (ctx.spell.form) {
            SpellForm.AURA -> {
                // Aura centres on overrideAim or the caster, and uses stats.range as the puddle
                // size.
                val centre = ctx.overrideAim ?: ctx.caster.position()
                MoltenTrail.stampPuddle(ctx.level, centre, ctx.stats.range, ctx.caster.uuid)
            }
            SpellForm.RAIN -> {
                // Rain centres on overrideAim or the raycastToGround result within stats.range,
                // and sizes the puddle by stats.width, not range.
                val centre = ctx.overrideAim ?: SpellCast.raycastToGround(ctx.caster, ctx.stats.range)
                MoltenTrail.stampPuddle(ctx.level, centre, ctx.stats.width, ctx.caster.uuid)
            }
            else -> Unit
        }
    }
}
