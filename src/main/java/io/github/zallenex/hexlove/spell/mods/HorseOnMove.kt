/*
 * Runs as a spell moves: while the horse multiplier is live it reapplies it, and it marks each
 * bolt so that a rain bolt gets its speed kick only once.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.RiderSpeed

import net.minecraft.world.phys.Vec3

/**
 * Horse on-move: keeps the multiplier live and gives each rain bolt a one-time kick,
 * tilted toward the caster's heading.
 */
internal object HorseOnMove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (ModsT2.horseLive(ctx)) ModsT2.horseApply(ctx)
        val motile = ctx.motile ?: return
        if (motile is SpellBoltEntity && "horse.kicked" !in motile.flags) {
            motile.flags["horse.kicked"] = 1.0
            if (ctx.spell.form == SpellForm.RAIN) {
                // With a multiplier of 1.4, gain is 0.4, so velocity scales by 1.14 and the tilt
                // adds 0.18 times the heading.
                val gain = ModsT2.horseMultiplier(ctx) - 1.0
                val tilt = RiderSpeed.heading(ctx.caster)?.m_82490_(gain * 0.45) ?: Vec3.f_82478_
                motile.setVelocity(motile.currentVelocity().m_82490_(1.0 + gain * 0.35).m_82549_(tilt))
            }
        }
    }
}
