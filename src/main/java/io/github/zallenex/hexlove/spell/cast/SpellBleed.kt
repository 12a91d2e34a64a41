/*
 * Tracks damage-over-time per target in a weak map: apply stores or refreshes a bleed, and tick,
 * run for each server level, counts it down, hurts the target on its interval and drops finished
 * entries.
 */
package io.github.zallenex.hexlove.spell.cast

import java.util.UUID
import java.util.WeakHashMap

import kotlin.math.max

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity

/**
 * Bleed damage-over-time: hurts the target every [Bleed.intervalTicks] until it runs out, optionally
 * with a red particle trail.
 *
 * The caster is stored by [UUID], so damage is credited to them only while they are online.
 */
object SpellBleed {

    private data class Bleed(
        val casterId: UUID,
        var ticksLeft: Int,
        val intervalTicks: Int,
        val amountPerTick: Float,
        val red: Boolean,
    )

    private val bleeds: MutableMap<LivingEntity, Bleed> = WeakHashMap()

    fun apply(
        caster: net.minecraft.server.level.ServerPlayer,
        target: LivingEntity,
        totalTicks: Int,
        intervalTicks: Int,
        amountPerTick: Float,
        red: Boolean = true,
    ) {
        val prev = bleeds[target]
        /**
         * Reapplying keeps the longer remaining time but takes every other field from the new
         * call; 30 ticks left plus a new 20 gives 30.
         */
        val ticks = if (prev != null) max(prev.ticksLeft, totalTicks) else totalTicks
        bleeds[target] = Bleed(caster.m_20148_(), ticks, intervalTicks, amountPerTick, red)
    }

    fun tick(level: ServerLevel) {
        if (bleeds.isEmpty()) return
        val it = bleeds.entries.iterator()
        while (it.hasNext()) {
            val (target, bleed) = it.next()
            if (!target.m_6084_()) {
                it.remove()
                continue
            }
            // Skipped before the decrement, so the countdown only advances during the tick of the
            // target's own level.
            if (target.m_9236_() !== level) continue

            bleed.ticksLeft -= 1
            if (bleed.ticksLeft <= 0) {
                it.remove()
                continue
            }
            // With 100 ticks and interval 20, hits land at 80, 60, 40 and 20; reaching 0 removes
            // the entry first, so there is no hit at 0.
            if (bleed.ticksLeft % bleed.intervalTicks != 0) continue

            val caster = level.m_7654_().m_6846_().m_11259_(bleed.casterId)
            // When no player is found for the stored UUID, a source built from the target alone is
            // used.
            val src = caster?.m_269291_()?.m_269104_(caster, caster)
                ?: target.m_269291_().m_269425_()
            target.m_6469_(src, bleed.amountPerTick)

            if (bleed.red) {
                level.m_8767_(
                    ParticleTypes.f_123798_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(),
                    3, 0.15, 0.15, 0.15, 0.030,
                )
            }
        }
    }

    fun clear() = bleeds.clear()
}
