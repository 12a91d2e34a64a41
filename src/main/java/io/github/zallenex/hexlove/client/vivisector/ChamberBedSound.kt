/*
 * A tickable sound instance whose f_119573_ is driven every tick by two callbacks. While wanted()
 * holds, it eases toward target(). Once wanted() turns false, it drains and then calls m_119609_.
 * theme is not read here.
 */
package io.github.zallenex.hexlove.client.vivisector

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance
import net.minecraft.client.resources.sounds.SoundInstance
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource

class ChamberBedSound(
    event: SoundEvent,
    val theme: Int,
    private val wanted: () -> Boolean,
    private val target: () -> Float
) : AbstractTickableSoundInstance(event, SoundSource.BLOCKS, RandomSource.m_216327_()) {
    init {
        f_119578_ = true
        f_119579_ = 0
        f_119582_ = true
        f_119580_ = SoundInstance.Attenuation.NONE
        f_119573_ = 0.02F
        f_119574_ = 1.0F
    }

    override fun m_7784_(): Boolean = true

    override fun m_7788_() {
        if (!wanted()) {
            // Fade out at a fixed rate, then stop once nearly silent.
            f_119573_ -= FADE_OUT_PER_TICK
            // For example, from 0.2 this takes four ticks (0.15, 0.10, 0.05, then near 0), after
            // which the value is pinned to exactly 0.
            if (f_119573_ <= 0.01F) {
                f_119573_ = 0F
                m_119609_()
            }
            return
        }
        // With f_119573_ at 0.02 and target() at 0.5, one tick adds 0.048 to reach 0.068. If
        // wanted() turns true again mid-fade, easing resumes from the partly faded value.
        f_119573_ += (target() - f_119573_) * FADE_IN_RATE
    }

    private companion object {
        const val FADE_OUT_PER_TICK = 0.05F

        // Fraction of the gap to the target volume closed each tick.
        const val FADE_IN_RATE = 0.1F
    }
}
