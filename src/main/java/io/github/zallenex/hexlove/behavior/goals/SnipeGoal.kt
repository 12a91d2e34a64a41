package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.player.Player

/**
 * Watches the nearest selectable player within [SNIPE_RADIUS] and, every [DRAW_TICKS]
 * ticks, launches at that player with its body.
 *
 * Ends once the target dies, is no longer a vulnerable player, or is a spectator.
 */
class SnipeGoal(private val mob: Mob) : Goal(), HexloveGoal {

    private var target: LivingEntity? = null
    private var drawTicks = 0

    init {
        m_7021_(EnumSet.of(Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        // The cast lets null through, so having no player nearby fails the start.
        target = mob.nearestSelectablePlayer(SNIPE_RADIUS) as LivingEntity?
        return target != null
    }

    /**
     * Rechecked on every call because the chosen player can die or change mode after selection.
     */
    override fun m_8045_(): Boolean = target.let { t ->
        t != null && t.m_6084_() && t is Player && !t.m_5833_() && !t.m_150110_().f_35934_
    }

    override fun m_8041_() {
        target = null
        // Resetting here makes each new run wait a full DRAW_TICKS before the first launch.
        drawTicks = 0
    }

    override fun m_8037_() {
        val t = target ?: return
        mob.m_21563_().m_24960_(t, 30f, 30f)
        // With DRAW_TICKS 40, a launch happens on every 40th call while the target holds.
        drawTicks++
        if (drawTicks < DRAW_TICKS) return
        drawTicks = 0
        mob.launchAtWithBody(t)
    }

    private companion object {
        const val SNIPE_RADIUS = 16.0
        const val DRAW_TICKS = 40
    }
}
