/*
 * Three named effects share one trail routine and differ only in colour, each an int with full
 * alpha in its top byte. trail draws a line of conjure particles on the server level between two
 * entities' raised points. It uses where each entity stands at the moment of the call.
 */
package io.github.zallenex.hexlove.fx

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.entity.PhantomIdeal
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player

/**
 * Particles for bond events: a trail of conjured light from the one who binds to the one bound.
 */
object BondFx {
    private const val LOVE_PINK = 0xFFFF6FB5.toInt()
    private const val SIREN_TEAL = 0xFF3FE0D0.toInt()
    private const val PHANTOM_VIOLET = 0xFFB58CFF.toInt()

    /** A pink trail from [from] to the mob [to] they made fall in love. */
    fun loveArrow(level: ServerLevel, from: Player, to: Mob) = trail(level, from, to, LOVE_PINK)

    /** A teal trail from the siren's [caller] to the [controlled] entity it draws. */
    fun sirenCall(level: ServerLevel, caller: Entity, controlled: Entity) = trail(level, caller, controlled, SIREN_TEAL)

    /** A violet trail from the [caster] to the phantom [ideal] they conjured. */
    fun phantomManifestation(level: ServerLevel, caster: LivingEntity, ideal: PhantomIdeal) = trail(level, caster, ideal, PHANTOM_VIOLET)

    /** One particle per block of distance (at least two), chest-high at both ends. */
    private fun trail(level: ServerLevel, from: Entity, to: Entity, color: Int) {
        // Each end is raised by 0.6 times the entity's m_20206_ value.
        val start = from.m_20182_().m_82520_(0.0, from.m_20206_() * 0.6, 0.0)
        val end = to.m_20182_().m_82520_(0.0, to.m_20206_() * 0.6, 0.0)
        // The distance is truncated, with at least two steps. The loop includes both ends, so 7.9
        // blocks gives 7 steps and 8 particles, and 0.5 blocks gives 2 steps and 3 particles.
        val steps = maxOf(2, start.distanceTo(end).toInt())
        for (i in 0..steps) {
            val at = start.add(end.subtract(start).scale(i.toDouble() / steps))
            level.m_8767_(ConjureParticleOptions(color), at.x, at.y, at.z, 1, 0.05, 0.05, 0.05, 0.0)
        }
    }
}
