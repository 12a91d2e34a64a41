/*
 * Registers every sound event of the mod in the SOUND_EVENT registry through HexloveRegistrar,
 * each one by the private sound helper. Kotlin initialises these properties in declaration order
 * when the object is first used, so sounds register in the order listed: the plain entries first,
 * then the numbered and per-theme lists. The per-theme lists are built from
 * ProjectileTheme.entries and lower-cased theme names, so their length and order follow that enum
 * and callers index them by ordinal. The two donor maps register nothing.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.soul.ProjectileTheme
import net.minecraft.core.registries.Registries
import net.minecraft.sounds.SoundEvent

/** Every sound the mod plays; each id is the constant's name in lower case (assets/hexlove/sounds.json). */
object HexloveSounds : HexloveRegistrar<SoundEvent>(
    key = Registries.SOUND_EVENT,
    registry = SoundEventRegistry,
) {
    /**
     * Plain one-off cues, kept in alphabetical order of their ids; each constant holds the Entry
     * that register returns, not the SoundEvent itself.
     */
    val AMETHYST_HEART_RESONATE = sound("amethyst_heart_resonate")
    val CAMEL_HUMP_READY = sound("camel_hump_ready")
    val CAMEL_QUICKSAND_FORM = sound("camel_quicksand_form")
    val CAMEL_QUICKSAND_GULP = sound("camel_quicksand_gulp")
    val CRYSTALLIZED_AFFECTION_BURST = sound("crystallized_affection_burst")
    val CRYSTALLIZED_AFFECTION_STRAIN = sound("crystallized_affection_strain")
    val GOAT_HORN_CRACK = sound("goat_horn_crack")
    val GOAT_RAM_DASH = sound("goat_ram_dash")
    val HOGLIN_SHOTGUN_BLAST = sound("hoglin_shotgun_blast")
    val HUSK_FEAST = sound("husk_feast")
    val INFUSER_DRAW = sound("infuser_draw")
    val INFUSER_DRY = sound("infuser_dry")
    val INFUSER_PULSE = sound("infuser_pulse")
    val LOVE_FLARE_ARIA = sound("love_flare_aria")
    val LOVE_FLARE_BLUSH = sound("love_flare_blush")
    val LOVE_FLARE_CHARGE = sound("love_flare_charge")
    val LOVE_FLARE_EMBER = sound("love_flare_ember")
    val LOVE_FLARE_EMBRACE = sound("love_flare_embrace")
    val LOVE_FLARE_FIREWORKS = sound("love_flare_fireworks")
    val LOVE_FLARE_HEARTBLOOM = sound("love_flare_heartbloom")
    val LOVE_FLARE_HEARTCORE = sound("love_flare_heartcore")
    val LOVE_FLARE_REQUIEM = sound("love_flare_requiem")
    val LOVE_FLARE_VOW = sound("love_flare_vow")
    val PANDA_INHALE = sound("panda_inhale")
    val PANDA_SNEEZE = sound("panda_sneeze")
    val PARASITE_ATTACH = sound("parasite_attach")
    val PARASITE_BURST = sound("parasite_burst")
    val RESONANCE_FORK_TOLL = sound("resonance_fork_toll")
    val SOUL_THREAD_BIRTH = sound("soul_thread_birth")
    val SOUL_THREAD_DELIRIUM_BURST = sound("soul_thread_delirium_burst")
    val SOUL_THREAD_DELIRIUM_CHARGE = sound("soul_thread_delirium_charge")
    val SOUL_THREAD_DELIRIUM_SHIFT = sound("soul_thread_delirium_shift")
    val SOUL_THREAD_DOCK = sound("soul_thread_dock")
    val SOUL_THREAD_INTEGRITY_LOST = sound("soul_thread_integrity_lost")
    val SOUL_THREAD_LAUDANUM_TICK = sound("soul_thread_laudanum_tick")
    val SOUL_THREAD_NODE_PLUCK = sound("soul_thread_node_pluck")
    val SOUL_THREAD_PRICK = sound("soul_thread_prick")
    val SOUL_THREAD_SNAP = sound("soul_thread_snap")
    val SOUL_THREAD_TEAR_FREE = sound("soul_thread_tear_free")
    val SOUL_THREAD_TRANCE = sound("soul_thread_trance")
    val SOUL_THREAD_TRANSPLANT = sound("soul_thread_transplant")
    /**
     * Spell-form cues come in cast, loop and end sets per form; BOLT and TOUCH have no loop, RAIN
     * adds a per-drop cue, and the two charge cues carry no form name.
     */
    val SPELL_FORM_AURA_CAST = sound("spell_form_aura_cast")
    val SPELL_FORM_AURA_END = sound("spell_form_aura_end")
    val SPELL_FORM_AURA_LOOP = sound("spell_form_aura_loop")
    val SPELL_FORM_BEAM_CAST = sound("spell_form_beam_cast")
    val SPELL_FORM_BEAM_END = sound("spell_form_beam_end")
    val SPELL_FORM_BEAM_LOOP = sound("spell_form_beam_loop")
    val SPELL_FORM_BOLT_CAST = sound("spell_form_bolt_cast")
    val SPELL_FORM_BOLT_END = sound("spell_form_bolt_end")
    val SPELL_FORM_CHARGE = sound("spell_form_charge")
    val SPELL_FORM_CHARGE_LOCK = sound("spell_form_charge_lock")
    val SPELL_FORM_RAIN_CAST = sound("spell_form_rain_cast")
    val SPELL_FORM_RAIN_DROP = sound("spell_form_rain_drop")
    val SPELL_FORM_RAIN_END = sound("spell_form_rain_end")
    val SPELL_FORM_RAIN_LOOP = sound("spell_form_rain_loop")
    val SPELL_FORM_TOUCH_CAST = sound("spell_form_touch_cast")
    val SPELL_FORM_TOUCH_END = sound("spell_form_touch_end")
    val SPELL_HOOK_BLEED = sound("spell_hook_bleed")
    val SPELL_HOOK_BLINDNESS = sound("spell_hook_blindness")
    val SPELL_HOOK_CREEPER_BLAST = sound("spell_hook_creeper_blast")
    val SPELL_HOOK_DARKNESS = sound("spell_hook_darkness")
    val SPELL_HOOK_ELDER_BEAM_PERSIST = sound("spell_hook_elder_beam_persist")
    val SPELL_HOOK_EVOKER_FANGS = sound("spell_hook_evoker_fangs")
    val SPELL_HOOK_FREEZE = sound("spell_hook_freeze")
    val SPELL_HOOK_GHAST_CRATER = sound("spell_hook_ghast_crater")
    val SPELL_HOOK_GLOWING = sound("spell_hook_glowing")
    val SPELL_HOOK_HORSE_GALE = sound("spell_hook_horse_gale")
    val SPELL_HOOK_HUNGER = sound("spell_hook_hunger")
    val SPELL_HOOK_IGNITE = sound("spell_hook_ignite")
    val SPELL_HOOK_IMPACT = sound("spell_hook_impact")
    val SPELL_HOOK_IMPACT_HEAVY = sound("spell_hook_impact_heavy")
    val SPELL_HOOK_LEVITATION = sound("spell_hook_levitation")
    val SPELL_HOOK_MINING_FATIGUE = sound("spell_hook_mining_fatigue")
    val SPELL_HOOK_MOOSHROOM_ZONE = sound("spell_hook_mooshroom_zone")
    val SPELL_HOOK_NAUSEA = sound("spell_hook_nausea")
    val SPELL_HOOK_PIG_MUD = sound("spell_hook_pig_mud")
    val SPELL_HOOK_POISON = sound("spell_hook_poison")
    val SPELL_HOOK_REGEN_SELF = sound("spell_hook_regen_self")
    val SPELL_HOOK_SHEEP_WOOL = sound("spell_hook_sheep_wool")
    val SPELL_HOOK_SLOWNESS = sound("spell_hook_slowness")
    val SPELL_HOOK_SNIFFER_BREAK = sound("spell_hook_sniffer_break")
    val SPELL_HOOK_STUN = sound("spell_hook_stun")
    val SPELL_HOOK_WEAKNESS = sound("spell_hook_weakness")
    val SPELL_HOOK_WITCH_LINGERING = sound("spell_hook_witch_lingering")
    val SPELL_HOOK_WITHER = sound("spell_hook_wither")
    val SPELL_HOOK_WOLF_MARK_BREAK = sound("spell_hook_wolf_mark_break")
    val SPELL_HOOK_WOLF_MARK_HOME = sound("spell_hook_wolf_mark_home")
    val SPELL_HOOK_WOLF_MARK_SET = sound("spell_hook_wolf_mark_set")
    val SPELL_UI_WAND_BURN = sound("spell_ui_wand_burn")
    val SPELL_UI_WAND_NO_FUEL = sound("spell_ui_wand_no_fuel")
    val SPIDER_ROPE_LAUNCH = sound("spider_rope_launch")
    val SPIDER_ROPE_PULL_LOOP = sound("spider_rope_pull_loop")
    val SPIDER_ROPE_SNAP = sound("spider_rope_snap")
    val STRIDER_GEYSER_ERUPT = sound("strider_geyser_erupt")
    val VIVISECTOR_COMPUTE_DONE = sound("vivisector_compute_done")
    val VIVISECTOR_COMPUTE_START = sound("vivisector_compute_start")
    val VIVISECTOR_FUEL_LOW = sound("vivisector_fuel_low")
    val VIVISECTOR_INTEGRITY_ALARM = sound("vivisector_integrity_alarm")
    val VIVISECTOR_JAR_ALARM = sound("vivisector_jar_alarm")
    val VIVISECTOR_NODES_CLEAR = sound("vivisector_nodes_clear")
    val VIVISECTOR_NODE_JAM = sound("vivisector_node_jam")
    val VIVISECTOR_POWDER_FLOW = sound("vivisector_powder_flow")
    val VIVISECTOR_SHUTTERS = sound("vivisector_shutters")

    // Picked at random while the Vivisector idles.
    val VIVISECTOR_AMBIENT = (1..3).map { sound("vivisector_ambient_$it") }

    // One per strike style; higher styles reuse the last.
    val VIVISECTOR_STRIKE = (1..3).map { sound("vivisector_strike_$it") }

    // One per heart-wave theme, in ProjectileTheme order: the memory cue and the chamber bed.
    val VIVISECTOR_MEMORY = ProjectileTheme.entries.map { sound("vivisector_memory_${it.name.lowercase()}") }
    /**
     * Built from the same entries as VIVISECTOR_MEMORY, so index i of both lists belongs to the
     * theme with ordinal i: GRAZER, ordinal 1, maps to vivisector_bed_grazer. A new
     * ProjectileTheme value registers a new id vivisector_bed_<name> here with no edit to this
     * file. VIVISECTOR_FIELD_BURST instead drops the themes before SNOW, so its index is ordinal
     * minus SNOW.ordinal: with three themes it holds only SNOW, at index 0.
     */
    val VIVISECTOR_BED = ProjectileTheme.entries.map { sound("vivisector_bed_${it.name.lowercase()}") }

    // One per theme from SNOW on.
    val VIVISECTOR_FIELD_BURST = ProjectileTheme.entries.drop(ProjectileTheme.SNOW.ordinal).map { sound("vivisector_field_burst_${it.name.lowercase()}") }

    /**
     * Passes one name as the registry key and to SoundEventSupplier, so the two always match;
     * renaming a constant keeps its id because only the string argument counts.
     */
    private fun sound(name: String): Entry<SoundEvent> = register(name, SoundEventSupplier(name))

    // Per-donor core and mod signature chords, keyed by donor path: sounds.json names none yet, so every donor plays nothing.
    val SPELL_CORE_BY_DONOR: Map<String, Entry<SoundEvent>> = emptyMap()
    /**
     * Like SPELL_CORE_BY_DONOR this map is empty, so get on any donor path returns null and each
     * caller has to treat the missing entry as no chord.
     */
    val SPELL_MOD_BY_DONOR: Map<String, Entry<SoundEvent>> = emptyMap()
}
