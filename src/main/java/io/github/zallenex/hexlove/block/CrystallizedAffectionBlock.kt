/*
 * A plain Block that, on about one in three calls to m_214162_, looks for a face whose neighbour
 * fails m_60804_ and places one of three shared ConjureParticleOptions just outside it.
 * exposedFace chooses the face, and m_214162_ turns it into a position, a weighted colour and a
 * motion directed along that face for level.m_7106_. Across calls, the only shared state is the
 * three companion constants.
 */
package io.github.zallenex.hexlove.block

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.util.RandomSource
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState

class CrystallizedAffectionBlock(properties: Properties) : Block(properties) {
    companion object {
        /**
         * These are shared by all instances, and the weighted pick below chooses one on each
         * emitting call.
         */
        private val CRIMSON_MOTE = ConjureParticleOptions(0xD91F45)
        private val RUBY_MOTE = ConjureParticleOptions(0xFF3F62)
        private val ROSE_MOTE = ConjureParticleOptions(0xFF8190)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun m_214162_(state: BlockState, level: Level, pos: BlockPos, random: RandomSource) {
        super.m_214162_(state, level, pos, random)
        if (random.m_188503_(3) != 0) {
            return
        }

        // An enclosed block emits nothing: when every neighbour passes m_60804_, exposedFace
        // returns null and the method stops.
        val face = exposedFace(level, pos, random) ?: return
        // A lambda, so each use draws fresh randomness: the two axes lying in the face get
        // independent offsets from 0.16 to 0.84.
        val spread = { 0.16 + random.m_188500_() * 0.68 }
        // The axis normal to the chosen face is pinned 0.015 outside the block, so an EAST face
        // gives x = 1.015.
        val x = when (face) {
            Direction.WEST -> -0.015
            Direction.EAST -> 1.015
            else -> spread()
        }
        val y = when (face) {
            Direction.DOWN -> -0.015
            Direction.UP -> 1.015
            else -> spread()
        }
        val z = when (face) {
            Direction.NORTH -> -0.015
            Direction.SOUTH -> 1.015
            else -> spread()
        }

        val speed = 0.014 + random.m_188500_() * 0.018
        // Of the 8 possible results, 0 gives ROSE (1/8), 1 to 3 give RUBY (3/8) and 4 to 7 give
        // CRIMSON (1/2).
        val colour = when (random.m_188503_(8)) {
            0 -> ROSE_MOTE
            in 1..3 -> RUBY_MOTE
            else -> CRIMSON_MOTE
        }

        // The three face components are scaled by speed (0.014 to 0.032) with a small jitter, and
        // the vertical term always gets an extra 0.006 to 0.016.
        level.m_7106_(
            colour,
            pos.m_123341_() + x,
            pos.m_123342_() + y,
            pos.m_123343_() + z,
            face.m_122429_() * speed + (random.m_188500_() - 0.5) * 0.008,
            face.m_122430_() * speed + 0.006 + random.m_188500_() * 0.01,
            face.m_122431_() * speed + (random.m_188500_() - 0.5) * 0.008
        )
    }

    // Checks the faces starting from a random one and returns the first whose neighbour is not solid.
    private fun exposedFace(level: Level, pos: BlockPos, random: RandomSource): Direction? {
        // The random start spreads emissions over the open faces instead of always favouring the
        // first in values() order, and the modulo wraps the scan so each of the six faces is
        // checked once.
        val directions = Direction.values()
        val offset = random.m_188503_(directions.size)
        for (index in directions.indices) {
            val direction = directions[(offset + index) % directions.size]
            val neighbourPos = pos.m_121945_(direction)
            if (!level.m_8055_(neighbourPos).m_60804_(level, neighbourPos)) {
                return direction
            }
        }
        return null
    }
}
