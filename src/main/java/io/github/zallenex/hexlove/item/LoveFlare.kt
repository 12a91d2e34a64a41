/*
 * Defines a fixed table of flares, each pairing a show length and climax tick with lift and
 * levitation flags, a sound supplier and a list of viewer effects. Sounds and effects are held as
 * lambdas, so their registry values are read only when a caller invokes them, not when the enum
 * loads. Each EffectSpec is validated as its list is built, before the flare's own init checks
 * that the list is non-empty, and any failed check stops LoveFlare from initializing.
 */
package io.github.zallenex.hexlove.item

import at.petrak.hexcasting.common.lib.HexMobEffects
import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffects

/**
 * The named love flares.
 *
 * [showTicks] is how long the performance holds the show.  [climaxTick] is
 * the tick at which it resolves.
 */
enum class LoveFlare(
    val id: String,
    /** Length of the show, in ticks. */
    val showTicks: Int,
    /** Tick at which the show climaxes. */
    val climaxTick: Int,
    /** Whether the show lifts. */
    val lifts: Boolean,
    /** Whether the show levitates. */
    val levitates: Boolean,
    /** The sound played for this flare. */
    val voice: () -> SoundEvent,
    /** The effects every viewer receives; must not be empty. */
    val viewerPackage: List<EffectSpec>,
) {
    /**
     * Minecraft amplifiers count from zero, so 1 is the second level; 20 * 10 gives 200 ticks, ten
     * seconds at twenty ticks a second.
     */
    BLUSH("blush_flare", showTicks = 120, climaxTick = 100, lifts = false, levitates = false,
        voice = { HexloveSounds.LOVE_FLARE_BLUSH.value },
        viewerPackage = listOf(
            EffectSpec({ MobEffects.f_19605_ }, 1, 20 * 10),
            EffectSpec({ MobEffects.f_19617_ }, 0, 20 * 30),
        )),

    HEARTBLOOM("heartbloom_cascade", showTicks = 200, climaxTick = 105, lifts = false, levitates = false,
        voice = { HexloveSounds.LOVE_FLARE_HEARTBLOOM.value },
        viewerPackage = listOf(
            EffectSpec({ MobEffects.f_19605_ }, 0, 20 * 15),
            EffectSpec({ MobEffects.f_19618_ }, 0, 20 * 5),
            EffectSpec({ MobEffects.f_19596_ }, 0, 20 * 45),
        )),

    /**
     * The only flare with both flags set: ARIA lifts without levitating and REQUIEM levitates
     * without lifting.
     */
    HEARTCORE("amethyst_heartcore", showTicks = 120, climaxTick = 55, lifts = true, levitates = true,
        voice = { HexloveSounds.LOVE_FLARE_HEARTCORE.value },
        viewerPackage = listOf(
            EffectSpec({ MobEffects.f_19619_ }, 0, 20 * 60),
            EffectSpec({ MobEffects.f_19611_ }, 0, 20 * 180),
            EffectSpec({ MobEffects.f_19603_ }, 1, 20 * 60),
        )),

    /**
     * The only flare with a single viewer effect, lasting 20 * 390 = 7800 ticks; its climax falls
     * at tick 20 of a 160-tick show.
     */
    FIREWORKS("lovers_fireworks", showTicks = 160, climaxTick = 20, lifts = false, levitates = false,
        voice = { HexloveSounds.LOVE_FLARE_FIREWORKS.value },
        viewerPackage = listOf(EffectSpec({ MobEffects.f_19596_ }, 0, 20 * 390))),

    VOW("vow_signature", showTicks = 120, climaxTick = 70, lifts = false, levitates = false,
        voice = { HexloveSounds.LOVE_FLARE_VOW.value },
        viewerPackage = listOf(
            EffectSpec({ MobEffects.f_19621_ }, 0, 20 * 480),
            EffectSpec({ HexMobEffects.ENLARGE_GRID }, 0, 20 * 120),
        )),

    ARIA("sirens_aria", showTicks = 120, climaxTick = 20, lifts = true, levitates = false,
        voice = { HexloveSounds.LOVE_FLARE_ARIA.value },
        viewerPackage = listOf(
            EffectSpec({ MobEffects.f_19608_ }, 0, 20 * 180),
            EffectSpec({ MobEffects.f_19593_ }, 0, 20 * 60),
            EffectSpec({ MobEffects.f_19619_ }, 0, 20 * 15),
        )),

    EMBER("jealous_ember", showTicks = 120, climaxTick = 45, lifts = false, levitates = false,
        voice = { HexloveSounds.LOVE_FLARE_EMBER.value },
        viewerPackage = listOf(
            EffectSpec({ MobEffects.f_19600_ }, 1, 20 * 60),
            EffectSpec({ MobEffects.f_19607_ }, 0, 20 * 210),
            EffectSpec({ MobEffects.f_19596_ }, 0, 20 * 60),
        )),

    EMBRACE("chimeras_embrace", showTicks = 140, climaxTick = 70, lifts = false, levitates = false,
        voice = { HexloveSounds.LOVE_FLARE_EMBRACE.value },
        viewerPackage = listOf(
            EffectSpec({ MobEffects.f_216964_ }, 0, 20 * 10),
            EffectSpec({ MobEffects.f_19611_ }, 0, 20 * 270),
            EffectSpec({ MobEffects.f_19600_ }, 0, 20 * 60),
        )),

    REQUIEM("heartbreak_requiem", showTicks = 120, climaxTick = 60, lifts = false, levitates = true,
        voice = { HexloveSounds.LOVE_FLARE_REQUIEM.value },
        viewerPackage = listOf(
            EffectSpec({ MobEffects.f_19597_ }, 0, 20 * 15),
            EffectSpec({ MobEffects.f_19613_ }, 0, 20 * 15),
            EffectSpec({ MobEffects.f_19606_ }, 1, 20 * 120),
        )),
    /**
     * The semicolon ends the constants so the nested class and init block can follow. Every entry
     * keeps climaxTick below showTicks, though no check here enforces it.
     */
    ;

    /** One effect granted to viewers: the effect, its amplifier and its duration in ticks. */
    data class EffectSpec(val effect: () -> MobEffect, val amplifier: Int, val ticks: Int) {
        init {
            // Runs as each spec is built; the shortest duration here, 20 * 5, is 100 ticks and
            // passes.
            require(ticks >= 50) { "an effect shorter than 50 ticks may never fire" }
            // Keeps effects at levels one to four; every entry uses 0 or 1.
            require(amplifier in 0..3) { "amplifier out of a sensible range: $amplifier" }
        }
    }

    init {
        // Runs once per constant during enum class initialization, after that constant's
        // EffectSpec checks; a failure surfaces as an initialization error on first use of
        // LoveFlare.
        require(viewerPackage.isNotEmpty()) { "$id: viewer package must not be empty" }
    }
}
