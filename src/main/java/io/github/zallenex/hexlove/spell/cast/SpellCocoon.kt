package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveParticles

import java.util.WeakHashMap

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity

/**
 * Cocoon: wraps a target in a spiral of [HexloveParticles.COCOON_SILK] particles until the cocoon
 * expires. The wrap thins out during its last second.
 */
object SpellCocoon {

    private val active = WeakHashMap<LivingEntity, Long>() // entity -> game time at which the cocoon ends

    fun apply(target: LivingEntity, ticks: Int) {
        // The end time comes from the target's level clock, and tick() compares it against the
        // ticking level's clock.
        val until = target.m_9236_().m_46467_() + ticks
        val prev = active[target] ?: 0L
        // A reapply can only extend the cocoon, never shorten it.
        active[target] = max(prev, until)
    }

    fun tick(level: ServerLevel) {
        if (active.isEmpty()) return
        val now = level.m_46467_()
        val it = active.entries.iterator()
        while (it.hasNext()) {
            val (target, until) = it.next()
            // Expiry and removal run before the level filter, so they also apply to entries from
            // other levels.
            if (until <= now || !target.m_6084_()) {
                it.remove()
                continue
            }
            if (target.m_9236_() !== level) continue
            emit(level, target, (until - now).toInt())
        }
    }

    fun clear() = active.clear()

    private fun emit(level: ServerLevel, target: LivingEntity, remaining: Int) {
        val total = 20
        // Density fades linearly over the last 20 ticks: 10 ticks left gives 0.5.
        val density = if (remaining < total) remaining / total.toDouble() else 1.0
        // This gives 6 particles at full density, 5 at density 0.5 and above, and 4 below that.
        val perTick = (4 + (density * 2).toInt()).coerceAtLeast(2)

        val w = target.m_20205_() * 0.55
        val h = target.m_20206_().toDouble()
        val cx = target.m_20185_()
        val cy = target.m_20186_() + h * 0.5
        val cz = target.m_20189_()

        // The phase wraps every 64 ticks, and 64 × 0.09817 ≈ 6.283, about one full turn.
        val time = (level.m_46467_() and 63L) * 0.09817
        // A slow spiral-wrap of silk particles wrapping around the target's body.
        for (i in 0 until perTick) {
            val fi = i.toFloat() + level.f_46441_.m_188501_() * 0.5f
            val angle = time + fi * 2.399963f // golden-angle spiral wrap
            // With perTick 6, fi 0 gives about 0.833 and fi 5 gives about -0.833.
            val yFrac = 1.0 - (2 * fi + 1.0) / perTick.toDouble() // 1 at top -> -1 at bottom
            // max keeps rounding from passing a negative to sqrt.
            val ring = sqrt(max(1.0 - yFrac * yFrac, 0.0))
            val px = cx + cos(angle) * ring * w
            val py = cy + yFrac * h * 0.4
            val pz = cz + sin(angle) * ring * w
            val vx = cos(angle) * 0.008
            val vz = sin(angle) * 0.008
            val vy = -0.004
            level.m_8767_(
                HexloveParticles.COCOON_SILK.value,
                px, py, pz, 1, vx.toDouble(), vy.toDouble(), vz.toDouble(), 0.0,
            )
        }
    }
}
