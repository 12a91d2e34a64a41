package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm

internal object SalmonOnMove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val m = ctx.motile ?: return
        if (ctx.spell.form == SpellForm.BEAM) {
            // Late in its duration the beam bends back toward the caster's eyes.
            val dur = (ctx.stats.duration * 20).coerceAtLeast(1.0)
            val t = m.age / dur
            // With 40 ticks, the bend starts once age reaches 30.4.
            if (t < 0.76) return
            val toCaster = ctx.caster.eyePosition.subtract(m.currentPos())
            // Skips a near-zero offset, which would have no direction, and steers at 0.22 of the
            // gap.
            if (toCaster.lengthSqr() > 1.0E-6) m.setVelocity(toCaster.scale(0.22))
            return
        }
        if (m.returning) {
            // Already flying home — check arrival and steer directly.
            val home = ctx.caster.position().add(0.0, ctx.caster.bbHeight * 0.5, 0.0)
            val toHome = home.subtract(m.currentPos())
            if (toHome.length() < 1.0) {
                // Arrived: mark the range as used up.
                m.travelled = Double.MAX_VALUE
                m.returning = false
                return
            }
            val speed = m.currentVelocity().length()
            // Keeps the current speed and changes only the direction.
            m.setVelocity(toHome.normalize().scale(speed))
            return
        }
        // Start homing once most of the range is covered.
        if (m.travelled < ctx.stats.range * 0.92) return
        m.returning = true
        // Gravity is switched off so the return heads straight at the caster's midpoint.
        m.gravity = 0.0
        val home = ctx.caster.position().add(0.0, ctx.caster.bbHeight * 0.5, 0.0)
        val toHome = home.subtract(m.currentPos())
        if (toHome.lengthSqr() > 1.0E-6) {
            val speed = m.currentVelocity().length()
            m.setVelocity(toHome.normalize().scale(speed))
        }
    }
}
