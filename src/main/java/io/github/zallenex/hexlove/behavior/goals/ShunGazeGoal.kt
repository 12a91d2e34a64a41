/*
 * Each check re-runs the gazer search, so the goal follows whichever living player is nearest and
 * facing the mob. It stops as soon as no such player is within GAZE_RADIUS. Each tick it flees
 * from that player's x and z and turns the mob's look toward a point FLINCH_DISTANCE straight away
 * from them.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/**
 * Backs away from the closest living player who is facing the mob, and looks
 * away from them while doing so.
 */
class ShunGazeGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private companion object {
        const val GAZE_RADIUS = 8.0

        const val FLINCH_DISTANCE = 4.0

        const val FLINCH_SPEED = 1.1
    }

    private var gazer: Player? = null

    init {
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        val player = findGazer() ?: return false
        // findGazer searches 12 blocks out, but the goal starts only when the nearest gazer is
        // under 8 blocks away, compared against 64 in squared distance.
        if (player.m_20280_(mob) >= GAZE_RADIUS * GAZE_RADIUS) return false
        gazer = player
        return true
    }

    /**
     * Reusing m_8036_ refreshes gazer on every check, so a closer or different gazer takes over.
     */
    override fun m_8045_(): Boolean = m_8036_()

    override fun m_8041_() {
        gazer = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val eyes = gazer ?: return
        mob.fleeFrom(eyes.m_20185_(), eyes.m_20189_(), FLINCH_DISTANCE, FLINCH_SPEED)

        // Look at a point straight away from the gazer.
        val dx = mob.m_20185_() - eyes.m_20185_()
        val dz = mob.m_20189_() - eyes.m_20189_()
        // The floor keeps the division finite when mob and gazer share x and z; in that case dx
        // and dz are zero and the look point lands on the mob's own x and z.
        val dist = hypot(dx, dz).coerceAtLeast(0.01)
        mob.m_21563_().m_24950_(
            mob.m_20185_() + dx / dist * FLINCH_DISTANCE,
            mob.m_20186_() + mob.m_20192_(),
            mob.m_20189_() + dz / dist * FLINCH_DISTANCE,
            60f, 60f,
        )
    }

    private fun findGazer(): Player? {
        return mob.m_9236_()
            .m_6443_(Player::class.java, mob.m_20191_().m_82400_(12.0)) {
                it.m_6084_() && lookingAt(it, mob)
            }
            .minByOrNull { it.m_20280_(mob) }
    }

    /** The player's horizontal facing points at the target. */
    private fun lookingAt(player: Player, target: Mob): Boolean {
        // The test is the dot product of the player's facing with the unit direction to the
        // target. With yaw 0, a mob at dx 0, dz 5 scores 1 and counts, while a mob at dx 3, dz 3
        // scores about 0.71 and does not.
        val dx = target.m_20185_() - player.m_20185_()
        val dz = target.m_20189_() - player.m_20189_()
        val dist = hypot(dx, dz).coerceAtLeast(0.01)
        // The facing vector is (-sin yaw, cos yaw): yaw 0 faces +z and yaw 90 faces -x.
        val yaw = Math.toRadians(player.m_146908_().toDouble())
        val lx = -sin(yaw)
        val lz = cos(yaw)
        // Within about 26° either side.
        return (dx / dist * lx + dz / dist * lz) > 0.9
    }
}
