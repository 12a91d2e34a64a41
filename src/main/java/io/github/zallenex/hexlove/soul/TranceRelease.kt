/*
 * Makes a mob that slips out of a trance run away from an origin point for a short window.
 * breakFree clears the trance, plays the tear sound and particles between origin and mob, shoves
 * the mob away and records it in fleeing. tick, run per level, keeps its target cleared and
 * re-steers it until the window ends. clear drops every record.
 */
package io.github.zallenex.hexlove.soul

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.registry.HexloveSounds
import java.util.IdentityHashMap
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.world.entity.Mob
import net.minecraft.world.phys.Vec3

object TranceRelease {
    private data class Flee(
        val origin: Vec3,
        val expiresAt: Long,
    )

    /**
     * Keyed by object identity, so a second breakFree on the same mob replaces its entry and
     * restarts the window; entries leave only through tick or clear.
     */
    private val fleeing = IdentityHashMap<Mob, Flee>()
    private const val FLEE_TICKS = 36L

    fun breakFree(mob: Mob, origin: Vec3) {
        val level = mob.m_9236_() as? ServerLevel ?: return
        ThreadStore.clearTranceSoftly(mob)

        val mobCenter = mob.m_20182_().m_82520_(0.0, mob.m_20206_() * 0.55, 0.0)
        val midpoint = origin.m_82549_(mobCenter).m_82490_(0.5)
        level.m_6263_(
            null,
            midpoint.f_82479_, midpoint.f_82480_, midpoint.f_82481_,
            HexloveSounds.SOUL_THREAD_TEAR_FREE.value,
            SoundSource.NEUTRAL,
            1.25f,
            0.92f + level.f_46441_.m_188501_() * 0.12f,
        )

        level.m_8767_(ConjureParticleOptions(0xC7B8A0), mobCenter.f_82479_, mobCenter.f_82480_, mobCenter.f_82481_, 28, 0.38, 0.45, 0.38, 0.16)
        level.m_8767_(ConjureParticleOptions(0xA56D2A), origin.f_82479_, origin.f_82480_, origin.f_82481_, 18, 0.24, 0.24, 0.24, 0.2)
        level.m_8767_(ParticleTypes.f_123762_, midpoint.f_82479_, midpoint.f_82480_, midpoint.f_82481_, 12, 0.25, 0.2, 0.25, 0.035)

        for (i in 1..8) {
            // t runs from 1/9 to 8/9, so the eight specks fall strictly between origin and
            // mobCenter and leave both ends bare.
            val t = i / 9.0
            val point = origin.m_165921_(mobCenter, t)
            level.m_8767_(ParticleTypes.f_123797_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0.0)
        }

        val away = horizontalAway(mob, origin)
        mob.m_6710_(null)
        mob.m_21573_().m_26573_()
        // A one-off shove of 0.38 along the unit away vector plus 0.12 upward, added to the mob's
        // current velocity.
        mob.m_20256_(mob.m_20184_().m_82520_(away.f_82479_ * 0.38, 0.12, away.f_82481_ * 0.38))
        mob.f_19812_ = true
        // With FLEE_TICKS at 36, a break at game time 1000 keeps the mob fleeing until tick sees
        // time 1036.
        fleeing[mob] = Flee(origin, level.m_46467_() + FLEE_TICKS)
        steerAway(mob, origin)
    }

    fun tick(level: ServerLevel) {
        val it = fleeing.entries.iterator()
        while (it.hasNext()) {
            val (mob, state) = it.next()
            if (!mob.m_6084_() || mob.m_213877_()) {
                it.remove()
                continue
            }
            // A mob in another level stays in the map untouched; only the tick call for its own
            // level advances or expires it.
            if (mob.m_9236_() !== level) continue
            if (level.m_46467_() >= state.expiresAt) {
                mob.m_6858_(false)
                it.remove()
                continue
            }
            mob.m_6710_(null)
            mob.m_6858_(true)
            if (level.m_46467_() % 5L == 0L || mob.m_21573_().m_26571_()) {
                steerAway(mob, state.origin)
            }
        }
    }

    fun clear() {
        fleeing.clear()
    }

    private fun steerAway(mob: Mob, origin: Vec3) {
        val away = horizontalAway(mob, origin)
        // Example: a mob at x 3, z 4 with origin at 0, 0 gets away (0.6, 0, 0.8) and a target at x
        // 7.2, z 9.6, seven blocks out at the mob's own height.
        val dest = mob.m_20182_().m_82549_(away.m_82490_(7.0))
        mob.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.48)
    }

    private fun horizontalAway(mob: Mob, origin: Vec3): Vec3 {
        var away = Vec3(mob.m_20185_() - origin.f_82479_, 0.0, mob.m_20189_() - origin.f_82481_)
        // Within 0.1 blocks horizontally the difference is too short to give a direction, so the
        // mob's yaw is used instead; yaw 0 yields (0, 0, 1).
        if (away.m_82556_() < 0.01) {
            val yaw = Math.toRadians(mob.m_146908_().toDouble())
            away = Vec3(-sin(yaw), 0.0, cos(yaw))
        }
        return away.m_82541_()
    }
}
