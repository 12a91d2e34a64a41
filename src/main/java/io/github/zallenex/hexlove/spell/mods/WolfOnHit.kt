/*
 * Handles wolf hits on the caster's marked target, adding bonus damage and strike effects. On
 * other targets it may record a new mark through `CasterMemory`.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.CasterMemory

/** Hitting the marked target adds bonus damage (+3 scaled by potency); otherwise tries to mark the target. */
internal object WolfOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        if (CasterMemory.markedTarget(ctx.caster) == target) {
            // With a potency multiplier of 1.5, the hit gains 4.5 damage on top of the base.
            ctx.damage += 3.0 * ctx.spell.form.potencyMultiplier
            ModsT2.markStrikeFx(ctx, target)
            // Outside per-cast mode, release the motile's claim as struck.
            val m = ctx.motile
            if (m != null && !ModsT2.wolfPerCast(ctx)) ModsT2.wolfRelease(ctx, m, true)
        } else if (!ModsT2.wolfHolds(ctx, ctx.motile) &&
            CasterMemory.mark(ctx.caster, target, 100, 2)
        ) {
            // Runs only when the motile does not hold the wolf charge and `mark` returns true.
            ModsT2.markSetter(ctx)
        }
    }
}
