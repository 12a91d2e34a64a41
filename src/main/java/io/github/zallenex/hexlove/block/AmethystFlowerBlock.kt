/*
 * A FlowerBlock whose m_6266_ check also accepts two extra Blocks states. On about one in five
 * calls, m_214162_ hands one ConjureParticleOptions, built from the colour given at construction,
 * to level.m_7106_ near the middle of the block.
 */
package io.github.zallenex.hexlove.block

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import net.minecraft.core.BlockPos
import net.minecraft.util.RandomSource
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.FlowerBlock
import net.minecraft.world.level.block.state.BlockState

class AmethystFlowerBlock(
    private val moteColour: Int,
    properties: Properties
) : FlowerBlock(MobEffects.f_19621_, 5, properties) {
    /**
     * Built once per instance and reused on every call, so all motes from one flower share
     * moteColour.
     */
    private val mote = ConjureParticleOptions(moteColour)

    override fun m_6266_(state: BlockState, level: BlockGetter, pos: BlockPos): Boolean {
        // The superclass check runs first, and either listed block state also passes, so this only
        // widens what the superclass allows.
        return super.m_6266_(state, level, pos) ||
            state.m_60713_(Blocks.f_152490_) ||
            state.m_60713_(Blocks.f_152491_)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun m_214162_(state: BlockState, level: Level, pos: BlockPos, random: RandomSource) {
        super.m_214162_(state, level, pos, random)
        // Only a zero from m_188503_(5) continues; with results 0 to 4 that is about one call in
        // five.
        if (random.m_188503_(5) != 0) {
            return
        }

        // With m_188500_ values from 0 to 1, x and z land between 0.30 and 0.70, y between 0.28
        // and 0.63, and the last three arguments give sideways values within ±0.006 and an upward
        // value from 0.012 to 0.030.
        level.m_7106_(
            mote,
            pos.m_123341_() + 0.30 + random.m_188500_() * 0.4,
            pos.m_123342_() + 0.28 + random.m_188500_() * 0.35,
            pos.m_123343_() + 0.30 + random.m_188500_() * 0.4,
            (random.m_188500_() - 0.5) * 0.012,
            0.012 + random.m_188500_() * 0.018,
            (random.m_188500_() - 0.5) * 0.012
        )
    }
}
