/*
 * Fills one path-keyed table from every tier's all() lists when the object initializes, then
 * answers lookups from it, with FALLBACK for any path that has no entry. Only the path is
 * compared, so minecraft:zombie and othermod:zombie both get the zombie mod.
 */
package io.github.zallenex.hexlove.spell

import io.github.zallenex.hexlove.soul.ZallenexEasterEgg
import io.github.zallenex.hexlove.spell.mods.ModsT1
import io.github.zallenex.hexlove.spell.mods.ModsT2
import io.github.zallenex.hexlove.spell.mods.ModsT3
import io.github.zallenex.hexlove.spell.mods.ModsT4
import io.github.zallenex.hexlove.spell.mods.ModsT5
import io.github.zallenex.hexlove.spell.mods.ModsT6
import io.github.zallenex.hexlove.spell.mods.ModsZallenex
import net.minecraft.resources.ResourceLocation

/** Every tier's thread mods, looked up by donor path. */
object ThreadMods {
    private val byPath = HashMap<String, ThreadMod>()

    /** What a donor without a mod of its own weaves as: a plain bolt. */
    val FALLBACK: ThreadMod = mod("") {}

    init {
        // Later lists overwrite earlier ones on a shared path, since put replaces, so ModsZallenex
        // wins any clash.
        listOf(ModsT1.all(), ModsT2.all(), ModsT3.all(), ModsT4.all(), ModsT5.all(), ModsT6.all(), ModsZallenex.all()).forEach { tier -> tier.forEach { byPath[it.path] = it } }
    }

    /** The easter-egg donor answers to the `zallenex` mod; any other donor to its path. */
    fun of(donor: ResourceLocation): ThreadMod =
        byPath[if (donor == ZallenexEasterEgg.DONOR) "zallenex" else donor.path] ?: FALLBACK
}
