/*
 * Plays a life-drain effect running from a point back to the casting player and heals them when it
 * arrives. launch plays a sound at once, then schedules WAVES tasks through SpellSchedule, one per
 * delay step. Each task looks the caster up again and draws its quarter of the beam path with
 * emitWave. The last task also bursts particles at the caster and applies the heal.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveParticles
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.minecraft.world.phys.Vec3

object SpellVampiricDrain {
    private const val WAVES = 4
    private const val POINTS_PER_WAVE = 14
    private const val WOBBLE_START = 0.20
    private const val WOBBLE_END = 0.02

    /**
     * heal is applied only in the final wave and only when positive, so a caster who is absent or
     * in another level at that moment gets no healing.
     */
    fun launch(level: ServerLevel, from: Vec3, caster: ServerPlayer, heal: Float) {
        val casterId = caster.uuid
        val rng = level.random

        level.playSound(null, from.x, from.y, from.z, SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.55f, 0.85f)

        for (wave in 0 until WAVES) {
            // Wave n is scheduled with delay n and covers the path fraction n/4 to (n+1)/4; for
            // example, wave 1 spans 0.25 to 0.5, so the beam advances toward the caster one
            // segment per step.
            val delay = wave
            val tStart = wave.toDouble() / WAVES
            val tEnd = (wave + 1).toDouble() / WAVES

            SpellSchedule.scheduleTask(level, delay) { lvl ->
                val target = lvl.server.playerList.getPlayer(casterId) ?: return@scheduleTask
                if (target.level() !== lvl) return@scheduleTask
                // Aims at three quarters of the caster's bounding box height.
                val to = target.position().add(0.0, target.bbHeight * 0.75, 0.0)

                emitWave(lvl, from, to, tStart, tEnd, rng)

                if (wave == WAVES - 1) {
                    val muzzle = to
                    for (i in 0 until 5) {
                        lvl.sendParticles(HexloveParticles.WITHER_DRAIN_BEAM.value,
                            muzzle.x + (rng.nextDouble() - 0.5) * 0.28,
                            muzzle.y + (rng.nextDouble() - 0.5) * 0.28,
                            muzzle.z + (rng.nextDouble() - 0.5) * 0.28, 1, 0.0, 0.0, 0.0, 0.0)
                    }
                    if (heal > 0f && target.isAlive) target.heal(heal)
                }
            }
        }
    }

    private fun emitWave(
        level: ServerLevel, from: Vec3, to: Vec3, tStart: Double, tEnd: Double, rng: RandomSource
    ) {
        // Passes the beam particle, the point count and the WOBBLE_START/WOBBLE_END pair to
        // SpellFx.emitBeamWave for the tStart..tEnd slice of the path.
        SpellFx.emitBeamWave(
            level, from, to, tStart, tEnd, rng,
            HexloveParticles.WITHER_DRAIN_BEAM.value,
            POINTS_PER_WAVE, WOBBLE_START, WOBBLE_END
        )
    }
}
