/*
 * Plays a looping PLAYERS-source sound at one entity's mid-height. It eases the volume toward
 * peakVolume while wanted returns true and fades it out once wanted returns false. Each tick
 * checks wanted first, then checks that the followed entity is alive and within camera range. If
 * either of those later checks fails, the volume drops to zero and m_119609_ is called at once.
 */
package io.github.zallenex.hexlove.client.spell

import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance
import net.minecraft.client.resources.sounds.SoundInstance
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

/**
 * Looping sound that follows an entity and fades out once it is no longer wanted.
 */
@OnlyIn(Dist.CLIENT)
class SpellFormLoop(
    event: SoundEvent,
    private val followEntity: Entity?,
    private val followPlayer: Player?,
    private val peakVolume: Float,
    private val wanted: () -> Boolean
) : AbstractTickableSoundInstance(event, SoundSource.PLAYERS, RandomSource.m_216327_()) {

    /**
     * f_119573_ is the value the tick ramps toward peakVolume, so starting it at 0 makes the sound
     * fade in.
     */
    init {
        f_119578_ = true
        f_119579_ = 0
        f_119573_ = 0f
        f_119574_ = 1f
        f_119580_ = SoundInstance.Attenuation.LINEAR
        f_119582_ = false
        followEntity?.let { setPosFrom(it) }
        // When both targets are given, the player's position is set last here, while the tick
        // prefers followEntity.
        followPlayer?.let { setPosFrom(it) }
    }

    override fun m_7784_(): Boolean = true

    override fun m_7788_() {
        if (!wanted()) {
            // The fade is linear: a volume of 1.0 reaches zero in 8 ticks (1.0 / 0.125).
            f_119573_ = (f_119573_ - FADE_OUT_PER_TICK).coerceAtLeast(0f)
            if (f_119573_ <= 0.001f) {
                f_119573_ = 0f
                m_119609_()
            }
            return
        }

        val realEntity = followEntity ?: followPlayer
        if (realEntity == null || !realEntity.m_6084_()) {
            f_119573_ = 0f
            m_119609_()
            return
        }

        val mc = Minecraft.m_91087_()
        val cam = mc.f_91063_?.m_109153_()?.m_90583_()
        // Squared distances avoid a square root, so the limit is 96 × 96 = 9216; a null camera
        // skips the check.
        if (cam != null && realEntity.m_20182_().m_82557_(cam) > CULL_DISTANCE_SQR) {
            f_119573_ = 0f
            m_119609_()
            return
        }

        setPosFrom(realEntity)
        // Closes 20% of the remaining gap per tick: 0, 0.2, 0.36, 0.488 for a peak of 1.0.
        f_119573_ += (peakVolume - f_119573_) * FADE_IN_RATE
    }

    private fun setPosFrom(entity: Entity) {
        f_119575_ = entity.m_20185_()
        f_119576_ = entity.m_20186_() + entity.m_20206_() * 0.5
        f_119577_ = entity.m_20189_()
    }

    private companion object {
        const val FADE_OUT_PER_TICK = 0.125f
        const val FADE_IN_RATE = 0.2f
        const val CULL_DISTANCE_SQR = 96.0 * 96.0
    }
}
