/*
 * On a charged hit, scales damage and, except for aura and rain forms, hurls the target away from
 * the caster and schedules a pin check.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm

internal object PillagerOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (!ctx.flag("charged")) return
        ctx.damage *= if (ctx.donorRank == 0) 2.0 else 1.01
        val target = ctx.target ?: return
        // Aura and rain keep the damage scaling above but get no knockback or pin check.
        if (ctx.spell.form == SpellForm.AURA || ctx.spell.form == SpellForm.RAIN) return
        val dir = target.position().subtract(ctx.caster.position()).normalize()
        // knockback pushes opposite its x/z arguments, so the negated direction drives the target
        // away from the caster; hurtMarked makes the server send the new velocity to clients.
        target.knockback(4.0, -dir.x, -dir.z)
        target.hurtMarked = true
        ModsT4.schedulePinCheck(ctx, target)
    }
}
