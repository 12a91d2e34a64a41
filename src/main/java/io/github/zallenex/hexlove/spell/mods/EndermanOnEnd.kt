package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** When armed, moves the caster to the spell's end point, with an ender portal at each end. */
internal object EndermanOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (!ctx.flag("warp")) return
        // The warp fires only once per cast.
        if (!ctx.flag("warp.spent")) {
            // Set before moving, so a repeated end callback within this cast cannot warp twice.
            ctx.setFlag("warp.spent")
            // Read before the move; afterwards the caster's position is the end point.
            val me = ctx.caster.m_20182_()
            ModsT2.enderPortal(
                ctx,
                me.f_82479_,
                me.f_82480_ + ctx.caster.m_20206_() * 0.5,
                me.f_82481_
            )
            ctx.caster.m_6021_(ctx.point.f_82479_, ctx.point.f_82480_, ctx.point.f_82481_)
            ModsT2.enderPortal(
                ctx,
                ctx.point.f_82479_,
                ctx.point.f_82480_ + ctx.caster.m_20206_() * 0.5,
                ctx.point.f_82481_
            )
        }
    }
}
