package io.github.zallenex.hexlove.spell.cast

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

/**
 * Holds one sample per player UUID, kept between ticks until pruned or cleared.
 */
object RiderSpeed {

    /**
     * Smoothing factor for the EMA. 0 means "no change ever", 1 means "instant".
     */
    private const val SMOOTHING = 0.45

    /**
     * The smoothed current horizontal blocks/tick speed of [player], or 0 if we
     * have no sample yet (e.g. the first tick after they log in).
     */
    fun horizontal(player: ServerPlayer): Double = samples[player.m_20148_()]?.speed ?: 0.0

    /**
     * The unit-length horizontal direction the player was last seen moving in,
     * or null if they have not moved enough to have a direction (or no sample).
     */
    fun heading(player: ServerPlayer): Vec3? {
        val s = samples[player.m_20148_()] ?: return null
        // A heading under this threshold is reported as null, so callers never get a zero
        // direction.
        return if (s.heading.m_82556_() < 1.0E-6) null else s.heading
    }

    /**
     * Sample every player once.
     */
    fun tick(server: MinecraftServer) {
        for (p in server.m_6846_().m_11314_()) {
            val pos = p.m_20182_()
            val s = samples[p.m_20148_()]
            if (s == null) {
                // The first sighting only seeds the position, so speed stays 0 on that tick.
                samples[p.m_20148_()] = Sample(last = pos, speed = 0.0, heading = Vec3.f_82478_)
                continue
            }
            val dx = pos.f_82479_ - s.last.f_82479_
            val dz = pos.f_82481_ - s.last.f_82481_
            val raw = kotlin.math.sqrt(dx * dx + dz * dz)
            s.last = pos
            // For example, starting at 0 with a steady raw speed of 1.0, speed goes to 0.45 and
            // then 0.6975.
            s.speed += (raw - s.speed) * SMOOTHING
            // Heading only updates on real motion so standing still keeps the
            // last committed bearing.
            if (raw > 1.0E-4) {
                // Dividing by raw makes the heading unit length. The 1e-4 guard keeps the divisor
                // away from zero.
                s.heading = Vec3(dx / raw, 0.0, dz / raw)
            }
        }
        // Drop entries for players who are no longer in the server.
        if (samples.size > server.m_6846_().m_11314_().size) {
            val alive = server.m_6846_().m_11314_().mapTo(HashSet()) { it.m_20148_() }
            samples.keys.retainAll(alive)
        }
    }

    private class Sample(
        var last: Vec3,
        var speed: Double,
        var heading: Vec3
    )

    private val samples = HashMap<UUID, Sample>()

    fun clear() {
        samples.clear()
    }
}
