/*
 * Defines one thread mod, "zallenex": a bolt with fixed cost, damage, range and speed, exposed
 * through all(). On cast it stores two colours as numeric flags. A hit passes the context to
 * ZallenexCrisis.inflict, and the spell's end passes it to ZallenexMessages.tryMusicBlock.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.soul.ZallenexCrisis
import io.github.zallenex.hexlove.soul.ZallenexMessages
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.ThreadMod
import io.github.zallenex.hexlove.spell.TrailStyle
import io.github.zallenex.hexlove.spell.mod

/** Spell mods: the single "zallenex" thread mod. */
object ModsZallenex {

    // Projectile colours (RGB), passed to the cast as flags.
    private const val CORE: Int = 0xFFD21E
    private const val SHELL: Int = 0xFFF3A0

    private val ZALLENEX = mod("zallenex") {
        form = SpellForm.BOLT
        trail = TrailStyle.ZALLENEX
        shape = SpellShape.ZALLENEX

        cost(41)

        damage(1.0)
        range(4.0)
        speed(0.2)

        onCast { ctx ->
            ctx.setFlag("colour.core", CORE.toDouble())
            ctx.setFlag("colour.shell", SHELL.toDouble())
        }

        onHit { ctx -> ZallenexCrisis.inflict(ctx) }

        onEnd { ctx -> ZallenexMessages.tryMusicBlock(ctx) }
    }

    fun all(): List<ThreadMod> = listOf(ZALLENEX)
}
