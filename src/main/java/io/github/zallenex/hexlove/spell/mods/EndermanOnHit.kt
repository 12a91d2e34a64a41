/*
 * Moves a struck target once per cast: it picks a random horizontal offset, marks the old spot
 * with a portal, moves the target there and marks the new spot.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

/** The first hit scatters the target a short horizontal distance, with an ender portal marking each end. */
internal object EndermanOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        if (SpellImpact.once(ctx, "ender_scatter")) {
            val r = 4.0
            val level = ctx.level
            // A draw of 0.75 gives (0.75 - 0.5) * 4.0 * 2 = 2.0; ny keeps the height unchanged.
            val dx = (level.f_46441_.m_188500_() - 0.5) * r * 2
            val dz = (ctx.level.f_46441_.m_188500_() - 0.5) * r * 2
            val nx = target.m_20185_() + dx
            val ny = target.m_20186_()
            val nz = target.m_20189_() + dz
            // This must run before the move so that this portal reads the old position.
            ModsT2.enderPortal(
                ctx,
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_()
            )
            target.m_6021_(nx, ny, nz)
            ModsT2.enderPortal(ctx, nx, ny + target.m_20206_() * 0.5, nz)
        }
    }
}
