package io.github.zallenex.hexlove.client.vivisector

import io.github.zallenex.hexlove.registry.HexloveRegistrar
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.soul.ProjectileTheme
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.sounds.SoundEvent

/**
 * Theme sounds on a measured budget.
 *
 * Non-essential sounds are limited to a few per tick across the whole field, and each
 * sound event has its own cooldown so one cue cannot repeat every tick.
 */
class FieldAudio {
    /**
     * Tick counter moved by advance(). Cooldown entries hold the value of now at which an event
     * may sound again.
     */
    private var now = 0L
    private var spentThisTick = 0
    private val cooldowns = HashMap<SoundEvent, Long>()

    fun advance() {
        now++
        spentThisTick = 0
    }

    /**
     * Cooldowns are cleared too, so every cue can play again immediately.
     */
    fun reset() {
        now = 0L
        spentThisTick = 0
        cooldowns.clear()
    }

    /**
     * Queue a UI one-shot with an explicit [pitch], clamped to 0.5–2.0.
     */
    fun play(
        entry: HexloveRegistrar<SoundEvent>.Entry<SoundEvent>,
        volume: Float,
        pitch: Float = 1.0f,
        cooldownTicks: Int = 0,
        essential: Boolean = false
    ) {
        // Silent requests return before the budget or cooldowns are touched.
        if (volume <= 0f) return
        val event = entry.value

        val readyAt = cooldowns[event]
        // Checked before the budget, so a repeat held back by its cooldown spends no budget.
        if (readyAt != null && now < readyAt) return

        // Essential cues skip the budget and do not use it up, but they still obey cooldowns.
        if (!essential && spentThisTick >= BUDGET_PER_TICK) return
        if (!essential) spentThisTick++

        cooldowns[event] = now + cooldownTicks
        // The cooldown is set only when the sound plays. With cooldownTicks 0, the same event can
        // sound again within the same tick.
        Minecraft.m_91087_().m_91106_().m_120367_(
            SimpleSoundInstance.m_119755_(event, pitch.coerceIn(0.5F, 2.0F), volume.coerceIn(0f, 1f))
        )
    }

    companion object {
        // At most three non-essential cues per tick.
        private const val BUDGET_PER_TICK = 3

        /**
         * Indexed by ordinal directly, so the sound list needs an entry for every theme in
         * declaration order.
         */
        fun memoryFor(theme: ProjectileTheme): HexloveRegistrar<SoundEvent>.Entry<SoundEvent> =
            HexloveSounds.VIVISECTOR_MEMORY[theme.ordinal]

        fun bedFor(theme: ProjectileTheme): HexloveRegistrar<SoundEvent>.Entry<SoundEvent> =
            HexloveSounds.VIVISECTOR_BED[theme.ordinal]

        /**
         * Out-of-range ordinals fall back to the first or last strike sound.
         */
        fun strikeFor(styleOrdinal: Int): HexloveRegistrar<SoundEvent>.Entry<SoundEvent> =
            HexloveSounds.VIVISECTOR_STRIKE[styleOrdinal.coerceIn(0, HexloveSounds.VIVISECTOR_STRIKE.lastIndex)]

        /**
         * The field burst sound, indexed by theme.ordinal - SNOW.ordinal.
         * Null when that index has no entry.
         */
        fun fieldBurstFor(theme: ProjectileTheme): HexloveRegistrar<SoundEvent>.Entry<SoundEvent>? =
            HexloveSounds.VIVISECTOR_FIELD_BURST.getOrNull(theme.ordinal - ProjectileTheme.SNOW.ordinal)
    }
}
