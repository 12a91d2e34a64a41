/*
 * Registers three Hex Casting actions into Hex Casting's action registry through HexloveRegistrar.
 * Each entry pairs a pattern with the operator object that runs when the pattern is cast.
 */
package io.github.zallenex.hexlove.registry

import at.petrak.hexcasting.api.casting.ActionRegistryEntry
import at.petrak.hexcasting.api.casting.math.HexDir
import at.petrak.hexcasting.api.casting.math.HexPattern
import at.petrak.hexcasting.common.lib.HexRegistries
import io.github.zallenex.hexlove.casting.actions.spells.OpMatchmakersPurification
import io.github.zallenex.hexlove.casting.actions.spells.OpPhantomIdeal
import io.github.zallenex.hexlove.casting.actions.spells.OpSirensSong

/**
 * Hexlove's Hex Casting actions. The code names no patterns, so each has a plain one of its own
 * (start direction, then the angles): Siren's Song EAST "waqqqaw", Matchmaker's Purification
 * SOUTH_EAST "eddwdde", and Phantom Ideal NORTH_EAST "qeeweeq".
 */
object HexloveActions : HexloveRegistrar<ActionRegistryEntry>(
    key = HexRegistries.ACTION,
    registry = { HexRegistries.actions },
) {
    // fromAngles builds the pattern by starting in the given direction and turning by each letter
    // in turn. Changing either the string or the direction gives a different pattern for the
    // caster to draw.
    val SIRENS_SONG = register("sirens_song") { ActionRegistryEntry(HexPattern.fromAngles("waqqqaw", HexDir.EAST), OpSirensSong) }
    val MATCHMAKERS_PURIFICATION = register("matchmakers_purification") { ActionRegistryEntry(HexPattern.fromAngles("eddwdde", HexDir.SOUTH_EAST), OpMatchmakersPurification) }
    val PHANTOM_IDEAL = register("phantom_ideal") { ActionRegistryEntry(HexPattern.fromAngles("qeeweeq", HexDir.NORTH_EAST), OpPhantomIdeal) }
}
