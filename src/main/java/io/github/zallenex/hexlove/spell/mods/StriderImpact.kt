/*
 * On impact, bolt and touch forms run ModsT4.striderImpact at the hit point, beam stamps one
 * molten cell there, and other forms do nothing.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.MoltenTrail

internal object StriderImpact : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Prefers the hit entity's position, falling back to ctx.point when the spell struck no
        // entity.
        val point = ctx.target?.position() ?: ctx.point
        when (ctx.spell.form) {
            SpellForm.BOLT, SpellForm.TOUCH -> ModsT4.striderImpact(ctx, point)
            SpellForm.BEAM -> MoltenTrail.stampAt(ctx.level, point, ctx.caster.uuid)
            else -> Unit
        }
    }
}
