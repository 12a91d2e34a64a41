package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.entity.spell.SpellAreaEntity
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.phys.AABB

/**
 * Pig Mud death hook. When a non-player mob dies standing within a Pig Mud
 * patch, the patch releases either a sprinkle of XP orbs or a single vanilla
 * item, which is tossed slightly upward and outward.
 *
 * No custom items, no client assets — pure vanilla gift.
 */
object PigMud {

    /** Vanilla drop rotation. */
    private val TRUFFLE_POOL: Array<() -> ItemStack> = arrayOf(
        { ItemStack(Items.f_42619_) },
        { ItemStack(Items.f_42620_) },
        { ItemStack(Items.f_42732_) },
        { ItemStack(Items.f_42587_) },
        { ItemStack(Items.f_42404_) }
    )
    private const val XP_ORB_CHANCE = 0.18
    private const val XP_ORB_MIN = 2
    private const val XP_ORB_MAX = 5

    /**
     * @param victim the entity that just died.
     */
    fun onDeath(victim: LivingEntity) {
        // Players never trigger a drop, even when they die inside the mud.
        if (victim is Player) return
        // Drops are only spawned on a server level; any other level returns here.
        val level = victim.m_9236_() as? ServerLevel ?: return
        val here = victim.m_20182_()
        // This box only narrows the search. Membership is decided by the radius test, where the
        // extra 0.75 lets a death just past the edge still count.
        val box = AABB.m_165882_(here, 12.0, 8.0, 12.0)
        val candidates = level.m_6443_(SpellAreaEntity::class.java, box) { area ->
            area.kindOrdinal == AreaKind.PIG_MUD.ordinal
                && area.m_20182_().m_82554_(here) <= area.syncedRadius + 0.75
        }
        // Only proceed when the death happened inside a Pig Mud area.
        val mud = candidates.minByOrNull { it.m_20182_().m_82557_(here) } ?: return
        val rng = level.f_46441_
        // Each death runs exactly one branch, orbs or one item. The orb branch wins 18% of the
        // time.
        if (rng.m_188500_() < XP_ORB_CHANCE) {
            // The bound is MAX - MIN + 1 so the count can reach XP_ORB_MAX: 2 plus 0 to 3 gives 2
            // to 5 orbs.
            val orbs = XP_ORB_MIN + rng.m_188503_(XP_ORB_MAX - XP_ORB_MIN + 1)
            for (i in 0 until orbs) {
                // Each orb is worth 1 or 2, so the total ranges from 2 to 10.
                level.m_7967_(ExperienceOrb(
                    level, here.f_82479_, here.f_82480_ + 0.4, here.f_82481_,
                    1 + rng.m_188503_(2)
                ))
            }
        } else {
            // The pool holds factories, so every drop gets its own new ItemStack rather than
            // sharing one mutable stack.
            val stack = TRUFFLE_POOL[rng.m_188503_(TRUFFLE_POOL.size)]()
            val drop = ItemEntity(level, here.f_82479_, here.f_82480_ + 0.35, here.f_82481_, stack)
            // With random doubles in [0, 1), horizontal speed spans -0.075 to 0.075 and upward
            // speed spans 0.22 to 0.30.
            drop.m_20334_(
                (rng.m_188500_() - 0.5) * 0.15,
                0.22 + rng.m_188500_() * 0.08,
                (rng.m_188500_() - 0.5) * 0.15
            )
            drop.m_32060_()
            level.m_7967_(drop)
        }

        // Effects play after either branch.
        level.m_8767_(ParticleTypes.f_123749_,
            here.f_82479_, here.f_82480_ + 0.5, here.f_82481_,
            8, 0.35, 0.15, 0.35, 0.02)
        // The same sound plays twice at different volume and pitch, layered with a third.
        level.m_6263_(null, here.f_82479_, here.f_82480_, here.f_82481_, SoundEvents.f_12233_,
            SoundSource.NEUTRAL, 1.1f, 1.35f)
        level.m_6263_(null, here.f_82479_, here.f_82480_, here.f_82481_, SoundEvents.f_12233_,
            SoundSource.NEUTRAL, 0.7f, 1.05f)
        level.m_6263_(null, here.f_82479_, here.f_82480_, here.f_82481_, SoundEvents.f_11871_,
            SoundSource.NEUTRAL, 0.6f, 1.4f)
    }
}
