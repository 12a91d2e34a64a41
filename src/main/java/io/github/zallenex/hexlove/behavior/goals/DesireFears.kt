package io.github.zallenex.hexlove.behavior.goals

import kotlin.math.hypot
import net.minecraft.world.entity.Mob

/** How often a body looks around for something worth running from. */
private const val THREAT_SCAN_INTERVAL = 10

/**
 * Run [distance] blocks straight away from ([x], [z]), steering by move control when no path
 * can be found.
 */
fun Mob.fleeFrom(x: Double, z: Double, distance: Double, speed: Double) {
    val awayX = m_20185_() - x
    val awayZ = m_20189_() - z
    // The 0.01 floor avoids a divide by zero when standing exactly on (x, z). In that case the
    // target is the current spot.
    val length = hypot(awayX, awayZ).coerceAtLeast(0.01)
    val tx = m_20185_() + awayX / length * distance
    val tz = m_20189_() + awayZ / length * distance
    // Move control is only the fallback, used when no path is found.
    if (!m_21573_().m_26519_(tx, m_20186_(), tz, speed)) {
        m_21566_().m_6849_(tx, m_20186_(), tz, speed)
    }
}
