package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.minecraft.world.phys.Vec3

/**
 * Husk Feast cast — 4 beam waves on consecutive ticks. Each wave draws the
 * next quarter of a beam from the cast origin to the caster's chest, using
 * the [WOBBLE_START] / [WOBBLE_END] wobble settings.
 */
object SpellFeastBeam {
    private const val WAVES = 4
    private const val POINTS_PER_WAVE = 14
    private const val WOBBLE_START = 0.2
    private const val WOBBLE_END = 0.02

    /**
     * @param from world-space origin of the beam.
     * @param caster the beam's end point; looked up again on every wave so
     * the beam follows them.
     */
    fun launch(level: ServerLevel, from: Vec3, caster: ServerPlayer) {
        // The id is captured instead of the player, so each delayed wave looks the caster up
        // again. A caster who is gone by then makes that wave do nothing.
        val casterId = caster.m_20148_()
        // The launch level's random source is shared by all four waves.
        val rng = level.f_46441_
        val launchSound = HexloveSounds.HUSK_FEAST.value
        level.m_6263_(
            null, from.f_82479_, from.f_82480_, from.f_82481_,
            launchSound, SoundSource.PLAYERS, 0.85f, 1.0f,
        )
        // Schedule the waves on consecutive ticks.
        for (wave in 0 until WAVES) {
            // Wave n gets delay n, so the four waves go out over four ticks.
            val delay = wave  // start waves 0,1,2,3 on consecutive ticks
            SpellSchedule.scheduleTask(level, delay) { lvl ->
                val p = lvl.m_7654_().m_6846_().m_11259_(casterId) ?: return@scheduleTask
                // from belongs to the launch level, so a caster who has changed level gets no
                // beam.
                if (p.m_9236_() !== lvl) return@scheduleTask
                // The end point sits at 0.75 of the caster's height and is recomputed each wave,
                // so the beam follows a moving caster.
                val to = p.m_20182_().m_82520_(0.0, p.m_20206_() * 0.75, 0.0)
                // Each wave draws its own quarter of the total path.
                val tStart = wave.toDouble() / WAVES
                val tEnd = (wave + 1).toDouble() / WAVES
                emitWave(lvl, from, to, tStart, tEnd, rng)
                // Small particle burst at the caster on the last wave.
                if (wave == WAVES - 1) {
                    // Five particles within ±0.14 of the end point on each axis.
                    repeat(5) {
                        val dx = (rng.m_188500_() - 0.5) * 0.28
                        val dy = (rng.m_188500_() - 0.5) * 0.28
                        val dz = (rng.m_188500_() - 0.5) * 0.28
                        lvl.m_8767_(
                            HexloveParticles.FEAST_BEAM.value,
                            to.f_82479_ + dx,
                            to.f_82480_ + dy,
                            to.f_82481_ + dz,
                            1,
                            0.0, 0.0, 0.0, 0.0,
                        )
                    }
                }
            }
        }
    }

    private fun emitWave(
        level: ServerLevel,
        from: Vec3,
        to: Vec3,
        tStart: Double,
        tEnd: Double,
        rng: RandomSource,
    ) {
        SpellFx.emitBeamWave(
            level, from, to, tStart, tEnd, rng,
            particle = HexloveParticles.FEAST_BEAM.value,
            pointsPerWave = POINTS_PER_WAVE,
            wobbleStart = WOBBLE_START,
            wobbleEnd = WOBBLE_END,
        )
    }
}
