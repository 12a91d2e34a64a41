/*
 * Makes a mob weep for as long as the goal runs. It can always start and never ends on its own.
 * One tick counter drives both the particle drip and the shed of damage and dust, and stopping
 * resets it. Off a server level the tick returns early, so nothing happens and the counter does
 * not advance.
 */
package io.github.zallenex.hexlove.behavior.goals

import at.petrak.hexcasting.common.lib.HexItems

import java.util.EnumSet

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack

/**
 * "Weeping": the mob stands still and drips particles every [DRIP_INTERVAL] ticks; every
 * [SHED_INTERVAL] ticks, while its health is above [FLOOR_HEALTH], it takes [SHED_DAMAGE] and drops
 * an amethyst dust item.
 */
class WeepGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private var ticks = 0

    init {
        // Only the look flag is claimed, yet each tick still halts navigation to keep the mob
        // standing.
        @Suppress("LeakingThis")
        m_7021_(EnumSet.of(Flag.LOOK))
    }

    override fun m_8036_(): Boolean = true

    override fun m_8045_(): Boolean = true

    override fun m_8041_() {
        ticks = 0
    }

    override fun m_8037_() {
        val level = mob.m_9236_() as? ServerLevel ?: return
        mob.m_21573_().m_26573_()
        ticks++

        if (ticks % DRIP_INTERVAL == 0) {
            level.m_8767_(
                ParticleTypes.f_175825_,
                mob.m_20185_(),
                mob.m_20186_() + mob.m_20206_() * 0.8,
                mob.m_20189_(),
                3,
                0.2,
                0.1,
                0.2,
                0.0
            )
        }

        // With intervals of 20 and 100, every shed tick, such as tick 100, also drips, on every
        // fifth drip.
        if (ticks % SHED_INTERVAL != 0) return
        // At health 3.0 or below nothing is shed. From 4.0, one shed leaves 3.0 and later sheds
        // are skipped while the counter keeps running.
        if (mob.m_21223_() <= FLOOR_HEALTH) return
        mob.m_6469_(level.m_269111_().m_269425_(), SHED_DAMAGE)
        val drop = ItemEntity(level, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.5, mob.m_20189_(), ItemStack(HexItems.AMETHYST_DUST, 1))
        drop.m_20334_(0.0, 0.12, 0.0)
        level.m_7967_(drop)
    }

    private companion object {
        const val DRIP_INTERVAL = 20
        const val SHED_INTERVAL = 100
        const val SHED_DAMAGE = 1.0f
        const val FLOOR_HEALTH = 3.0f
    }
}
