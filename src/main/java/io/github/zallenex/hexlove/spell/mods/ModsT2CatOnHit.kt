package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

internal val ModsT2CatOnHit: (SpellCtx) -> Unit = { ctx ->
    val target = ctx.target
    if (target != null) {
        ModsT2.catScareIfNeeded(ctx, target)
        // This flag schedules the four bounces once per cast, but every hit still runs the scare.
        if (!ctx.flag("cat_bounce_started")) {
            ctx.setFlag("cat_bounce_started")
            // Four bounce hits, each a fraction of the spell's damage.
            ModsT2.scheduleCatBounce(ctx, target, ctx.damage * 0.429, 4)
        }
    }
}
