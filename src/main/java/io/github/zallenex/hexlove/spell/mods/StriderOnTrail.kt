/*
 * Stamps molten cells along the motile's path, spacing stamps at least 0.55 blocks apart
 * horizontally by keeping the last stamp position in ctx flags.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.MoltenTrail

internal object StriderOnTrail : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Rain gets its puddle from StriderOnCast instead.
        if (ctx.spell.form == SpellForm.RAIN) return
        val motile = ctx.motile ?: return
        val here = motile.currentPos()
        // Both keys start absent, so the first call always stamps.
        val lastX = ctx.flags["strider.last_x"] as Double?
        val lastZ = ctx.flags["strider.last_z"] as Double?
        if (lastX != null && lastZ != null) {
            // Squared distances avoid a sqrt; moving 0.3 by 0.4 gives 0.25, below 0.3025, so no
            // stamp.
            val dx = here.x - lastX; val dz = here.z - lastZ
            // only stamp once the motile has moved at least 0.55 blocks horizontally
            if (dx * dx + dz * dz < 0.55 * 0.55) return
        }
        // The position is saved only when stamping, so slow movement builds up until it reaches
        // 0.55.
        ctx.setFlag("strider.last_x", here.x)
        ctx.setFlag("strider.last_z", here.z)
        MoltenTrail.stampAt(ctx.level, here, ctx.caster.uuid)
    }
}
