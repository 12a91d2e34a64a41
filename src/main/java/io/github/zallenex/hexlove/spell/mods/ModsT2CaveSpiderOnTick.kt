package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.HarpoonPull

import net.minecraft.world.entity.player.Player

// Beam follower: pull toward the beam's end each tick for the first 70% of its lifetime.
internal val ModsT2CaveSpiderOnTick: (SpellCtx) -> Unit = { ctx ->
    if (ctx.spell.form == SpellForm.BEAM) {
        ctx.motile?.let { m ->
            val ttl = (ctx.stats.duration * 20).coerceAtLeast(1.0)
            // ttl is in ticks (duration × 20, at least 1 so it is never zero). For example,
            // duration 2.0 gives 40, so pulls stop after age 28.
            if (m.age / ttl <= 0.7) HarpoonPull.applyBeamTick(ctx.caster as Player, m.currentPos())
        }
    }
}
