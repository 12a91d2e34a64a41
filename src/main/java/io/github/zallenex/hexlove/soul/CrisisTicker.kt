package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.entity.SpeechBubble
import io.github.zallenex.hexlove.spell.cast.SpellSchedule

import java.util.UUID
import java.util.WeakHashMap

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.animal.Animal

/**
 * Per-tick driver for a mob in crisis: keeps an uncharmed mob from targeting
 * or breeding, and lets it speak whenever its next line is due.
 */
object CrisisTicker {

    const val SPEECH_LIFE = 120
    /**
     * This is longer than SPEECH_LIFE, so each chained line arrives 20 ticks after the previous
     * bubble's life has run out.
     */
    private const val CHAIN_STEP_TICKS = 140
    private const val PAUSE_MIN = 180
    private const val PAUSE_SPAN = 140

    fun tick(level: ServerLevel, mob: Mob) {
        val crisis = ThreadStore.crisis(mob) ?: return

        // While not charmed, drop any target, revenge memory and breeding state.
        if (!crisis.charmed) {
            mob.m_6710_(null)
            mob.m_6703_(null)
            if (mob is Animal) mob.m_27601_(0)
        }

        // Returns early until nextSpeechAt is reached; show() moves that point forward once a
        // block starts.
        if (level.m_46467_() < crisis.nextSpeechAt) return
        ZallenexCrisis.speak(level, mob, crisis.charmed)
    }

    /**
     * One bubble on screen at a time, the next line replacing the last every
     * [CHAIN_STEP_TICKS].
     */
    fun show(level: ServerLevel, mob: Mob, block: List<Component>, background: Int) {
        if (block.isEmpty()) return
        replaceBubble(level, mob, block[0], background)
        for (i in 1 until block.size) {
            val line = block[i]
            // Line i appears CHAIN_STEP_TICKS * i after the first line. For example, a three-line
            // block shows its lines at 0, 140 and 280.
            SpellSchedule.scheduleTask(level, CHAIN_STEP_TICKS * i) { lvl ->
                if (!mob.m_6084_()) return@scheduleTask
                // Skip lines still pending once the crisis has ended.
                if (ThreadStore.crisis(mob) == null) return@scheduleTask
                replaceBubble(lvl, mob, line, background)
            }
        }
        // The next speech waits for the whole chain and the last bubble's life. For three lines
        // this is 180 + [0, 140) + 280 + 120, which gives 580 to 719 ticks.
        val pause = PAUSE_MIN + level.f_46441_.m_188503_(PAUSE_SPAN) +
            CHAIN_STEP_TICKS * (block.size - 1) + SPEECH_LIFE
        ThreadStore.rescheduleSpeech(mob, level.m_46467_() + pause)
    }

    /**
     * One bubble per mob; any previous one is discarded first.
     */
    private val bubbles = WeakHashMap<Mob, UUID>()

    private fun replaceBubble(level: ServerLevel, mob: Mob, line: Component, background: Int) {
        // Weak keys let an entry drop once its mob is no longer referenced elsewhere.
        bubbles.remove(mob)?.let { id -> (level.m_8791_(id) as? SpeechBubble)?.m_146870_() }
        bubbles[mob] = SpeechBubble.over(level, mob, line, SPEECH_LIFE, background).m_20148_()
    }
}
