/*
 * On hit, schedules a loot pull 30 ticks later at the target's position, only when
 * SpellImpact.once allows the piglin_loot key.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellSchedule

internal object PiglinOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        if (!SpellImpact.once(ctx, "piglin_loot")) return
        // The position is captured now, so the pull happens where the target stood when hit, even
        // if it moves or dies before the task runs.
        SpellSchedule.scheduleTask(ctx.level, 30, PiglinPullLoot(target.position(), ctx.caster))
    }
}
