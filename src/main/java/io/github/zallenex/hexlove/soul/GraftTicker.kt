package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.behavior.BehaviorTracker
import io.github.zallenex.hexlove.bond.Desire
import io.github.zallenex.hexlove.bond.ThreadStore

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.animal.Animal

/**
 * Enforces, every tick, what a bonded soul wants over what its AI drifts
 * toward: a grafted mob's target is cleared each tick, and so is its last
 * attacker unless the graft desires retaliation. Unstable grafts also run
 * their delirium here.
 */
object GraftTicker {
    fun tick(level: ServerLevel) {
        for (entity in BehaviorTracker.snapshot(level)) {
            val mob = entity as? Mob ?: continue
            // Crises tick for every tracked mob, grafted or not.
            io.github.zallenex.hexlove.soul.CrisisTicker.tick(level, mob)
            val graft = ThreadStore.graft(mob) ?: continue
            // The target is cleared every tick, since the AI can pick a new one at any time.
            mob.m_6710_(null)
            if (Desire.RETALIATE !in graft.desires) {
                mob.m_6703_(null)
            }
            // Grafted animals are kept out of love mode.
            if (mob is Animal) {
                mob.m_27601_(0)
            }
            if (graft.unstable) {
                DeliriumTicker.tick(level, mob, graft)
            }
        }
    }
}
