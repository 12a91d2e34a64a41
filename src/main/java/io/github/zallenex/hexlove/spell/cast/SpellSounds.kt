/*
 * Maps spell events to sound events from HexloveSounds and sends each one through emit with a
 * volume and pitch. Cast and end sounds are chosen by SpellForm. Status sounds come from the
 * effect's registry id path, and core and mod signatures are looked up by the donor id's path. Mod
 * signatures are scheduled on the server level instead of playing at once. The object holds no
 * mutable state, so calls can come in any order.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.SpellForm
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * Thin shared router over [HexloveSounds].
 */
object SpellSounds {

    /**
     * Base delay for mod signatures, multiplied by slot + 1 and passed to SpellSchedule, so slot 0
     * waits 3 and slot 2 waits 9.
     */
    private const val MOD_SIG_STAGGER = 3

    /** Cast sound keyed by delivery form. */
    fun playCast(level: Level, at: Vec3, form: SpellForm, volume: Float = 0.55f, pitch: Float = 1f) {
        // This when has no else branch, so it must cover every SpellForm, and adding a form will
        // not compile until a sound is chosen here and in playEnd.
        val event = when (form) {
            SpellForm.BOLT -> HexloveSounds.SPELL_FORM_BOLT_CAST.value
            SpellForm.BEAM -> HexloveSounds.SPELL_FORM_BEAM_CAST.value
            SpellForm.AURA -> HexloveSounds.SPELL_FORM_AURA_CAST.value
            SpellForm.TOUCH -> HexloveSounds.SPELL_FORM_TOUCH_CAST.value
            SpellForm.RAIN -> HexloveSounds.SPELL_FORM_RAIN_CAST.value
        }
        emit(level, at, event, volume, pitch)
    }

    /** End / impact tail sound keyed by delivery form. */
    fun playEnd(level: Level, at: Vec3, form: SpellForm, volume: Float = 0.45f, pitch: Float = 1f) {
        // Mirrors playCast with the end sounds and a quieter default volume of 0.45 against 0.55.
        val event = when (form) {
            SpellForm.BOLT -> HexloveSounds.SPELL_FORM_BOLT_END.value
            SpellForm.BEAM -> HexloveSounds.SPELL_FORM_BEAM_END.value
            SpellForm.AURA -> HexloveSounds.SPELL_FORM_AURA_END.value
            SpellForm.TOUCH -> HexloveSounds.SPELL_FORM_TOUCH_END.value
            SpellForm.RAIN -> HexloveSounds.SPELL_FORM_RAIN_END.value
        }
        emit(level, at, event, volume, pitch)
    }

    /** Per-drop rain cue. */
    fun playRainDrop(level: Level, at: Vec3, volume: Float = 0.2f, pitch: Float = 1f) {
        emit(level, at, HexloveSounds.SPELL_FORM_RAIN_DROP.value, volume, pitch)
    }

    /** Generic hook impacts. An amount of 5 or more swaps the light stinger for the heavy one. */
    fun playImpact(level: Level, at: Vec3, amount: Double, volume: Float = 0.55f) {
        // The boundary is inclusive: an amount of 5.0 plays the heavy sound and 4.99 plays the
        // light one. Pitch stays fixed at 1 either way.
        val event = if (amount >= 5.0) {
            HexloveSounds.SPELL_HOOK_IMPACT_HEAVY.value
        } else {
            HexloveSounds.SPELL_HOOK_IMPACT.value
        }
        emit(level, at, event, volume, 1f)
    }

    /** Status sound keyed by effect id; pitch rises with the amplifier. */
    fun playStatus(level: Level, at: Vec3, effect: MobEffect, amplifier: Int = 0, volume: Float = 0.5f) {
        // Effects that have no mapping return before any pitch is computed, so nothing plays.
        val event = mapStatus(effect) ?: return
        // Pitch grows by 0.04 per amplifier level: 0 gives 1.0 and 5 gives 1.2. A negative
        // amplifier would lower the pitch.
        val pitch = (1f + amplifier * 0.04f)
        emit(level, at, event, volume, pitch)
    }

    /**
     * This helper and the ones below play one fixed sound at pitch 1 and differ only in the sound
     * and its default volume.
     */
    fun playIgnite(level: Level, at: Vec3, volume: Float = 0.5f) =
        emit(level, at, HexloveSounds.SPELL_HOOK_IGNITE.value, volume, 1f)

    fun playFreeze(level: Level, at: Vec3, volume: Float = 0.5f) =
        emit(level, at, HexloveSounds.SPELL_HOOK_FREEZE.value, volume, 1f)

    fun playBleed(level: Level, at: Vec3, volume: Float = 0.42f) =
        emit(level, at, HexloveSounds.SPELL_HOOK_BLEED.value, volume, 1f)

    fun playStun(level: Level, at: Vec3, volume: Float = 0.5f) =
        emit(level, at, HexloveSounds.SPELL_HOOK_STUN.value, volume, 1f)

    fun playWandBurn(level: Level, at: Vec3, volume: Float = 0.28f) =
        emit(level, at, HexloveSounds.SPELL_UI_WAND_BURN.value, volume, 1f)

    fun playWandNoFuel(level: Level, at: Vec3, volume: Float = 0.42f) =
        emit(level, at, HexloveSounds.SPELL_UI_WAND_NO_FUEL.value, volume, 1f)

    fun playRegenSelf(level: Level, at: Vec3, volume: Float = 0.55f) =
        emit(level, at, HexloveSounds.SPELL_HOOK_REGEN_SELF.value, volume, 1f)

    fun playSnifferBreak(level: Level, at: Vec3, volume: Float = 0.55f) =
        emit(level, at, HexloveSounds.SPELL_HOOK_SNIFFER_BREAK.value, volume, 1f)

    fun playCoreSig(level: Level, at: Vec3, donor: ResourceLocation, volume: Float = 0.55f) {
        // Resolved by the donor's path only; unknown donors play nothing.
        val entry = HexloveSounds.SPELL_CORE_BY_DONOR[donor.m_135815_()] ?: return
        emit(level, at, entry.value, volume, 1f)
    }

    /** Stack a slightly-delayed mod sig chord. [slot] is the mod's list position. */
    fun playModSig(level: Level, at: Vec3, donor: ResourceLocation, slot: Int) {
        val entry = HexloveSounds.SPELL_MOD_BY_DONOR[donor.m_135815_()] ?: return
        // The donor lookup runs first. Any level that is not a ServerLevel then plays nothing,
        // because scheduling needs a ServerLevel.
        val sl = level as? ServerLevel ?: return
        // Later slots sound higher and later: slot 2 gives pitch 1.06 after a delay of 9. Volume
        // is fixed at 0.32 and cannot be overridden.
        val pitch = 1f + slot * 0.03f
        // The task plays on the level it receives when it runs, at the position captured now.
        SpellSchedule.scheduleTask(sl, MOD_SIG_STAGGER * (slot + 1)) { lvl ->
            emit(lvl, at, entry.value, 0.32f, pitch)
        }
    }

    /** Builtin status-effect id → hook sound. */
    private fun mapStatus(effect: MobEffect): SoundEvent? {
        // Only the id's path is compared and the namespace is ignored. An effect with no registry
        // id returns null.
        val id = BuiltInRegistries.f_256974_.m_7981_(effect)?.m_135815_() ?: return null
        // Regeneration reuses the same sound as playRegenSelf.
        return when (id) {
            "hunger" -> HexloveSounds.SPELL_HOOK_HUNGER.value
            "slowness" -> HexloveSounds.SPELL_HOOK_SLOWNESS.value
            "nausea" -> HexloveSounds.SPELL_HOOK_NAUSEA.value
            "poison" -> HexloveSounds.SPELL_HOOK_POISON.value
            "wither" -> HexloveSounds.SPELL_HOOK_WITHER.value
            "weakness" -> HexloveSounds.SPELL_HOOK_WEAKNESS.value
            "levitation" -> HexloveSounds.SPELL_HOOK_LEVITATION.value
            "glowing" -> HexloveSounds.SPELL_HOOK_GLOWING.value
            "blindness" -> HexloveSounds.SPELL_HOOK_BLINDNESS.value
            "regeneration" -> HexloveSounds.SPELL_HOOK_REGEN_SELF.value
            "mining_fatigue" -> HexloveSounds.SPELL_HOOK_MINING_FATIGUE.value
            "darkness" -> HexloveSounds.SPELL_HOOK_DARKNESS.value
            else -> null
        }
    }

    internal fun emit(level: Level, at: Vec3, event: SoundEvent, volume: Float, pitch: Float) {
        // Every sound from this object goes to the PLAYERS category with null as the first
        // argument. Volume and pitch are passed on without clamping.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, event, SoundSource.PLAYERS, volume, pitch)
    }
}
