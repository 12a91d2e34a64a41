/*
 * Walks the mob toward the nearest selectable player within 12 blocks, then holds still within 2
 * blocks and swells, giving off small puffs and, every 60 ticks, a burst and a sound. Any live cat
 * within 6 blocks keeps the goal from starting and ends it while running. The target is chosen
 * when the goal starts, checked each tick while it runs, and cleared when it stops.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.animal.Cat
import net.minecraft.world.entity.player.Player

class DetonateGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private var target: Player? = null
    private var swellTicks = 0

    init {
        // Hopping bodies claim only LOOK, so this goal never takes the MOVE flag from them.
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        // A live cat nearby keeps it from starting.
        if (mob.m_9236_().m_45976_(Cat::class.java, mob.m_20191_().m_82400_(6.0))
                .any { it.m_6084_() }) return false
        val p = mob.nearestSelectablePlayer(12.0) ?: return false
        if (!p.m_6084_()) return false
        target = p
        return true
    }

    override fun m_8045_(): Boolean {
        val p = target ?: return false
        // Repeats the start-up filter because the player may die or change game mode mid-swell.
        if (!p.m_6084_() || p.m_5833_() || p.m_150110_().f_35934_) return false
        return mob.m_9236_().m_45976_(Cat::class.java, mob.m_20191_().m_82400_(6.0))
            .none { it.m_6084_() } // a cat arrives → abort
    }

    override fun m_8041_() {
        target = null
        swellTicks = 0
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val p = target ?: return
        mob.m_21563_().m_24960_(p, 30f, 30f)
        val distSq = mob.m_20280_(p)
        // 4.0 is a squared distance, so the swell range is 2 blocks.
        if (distSq > 4.0) { // keep approaching while out of swell range
            mob.pursue(p, 0.9)
            // Stepping out of range restarts the wind-up from zero.
            swellTicks = 0
            return
        }
        // In range: plant and swell.
        mob.m_21573_().m_26573_()
        swellTicks++
        val level = (mob.m_9236_() as? ServerLevel) ?: return
        // Puffs fall on ticks 6, 12, …, 60, which is ten per cycle; tick 60 also gets the burst.
        if (swellTicks % 6 == 0) {
            level.m_8767_(
                ParticleTypes.f_123762_,
                mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(),
                4, 0.18, 0.18, 0.18, 0.0,
            )
        }
        if (swellTicks >= 60) { // every 3s of wind-up: a particle burst and a sound, then start over
            level.m_8767_(
                ParticleTypes.f_123755_,
                mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(),
                14, 0.4, 0.4, 0.4, 0.02,
            )
            mob.m_5496_(SoundEvents.f_11837_, 0.6f, 1.3f)
            swellTicks = 0
        }
    }
}
