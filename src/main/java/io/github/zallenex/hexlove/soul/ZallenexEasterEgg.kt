/*
 * Recognises mobs whose custom-name string matches one of NAMES, and for those mobs swaps a
 * caller's ResourceLocation for DONOR.
 */
package io.github.zallenex.hexlove.soul

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Mob
import java.util.Locale

object ZallenexEasterEgg {

    val DONOR: ResourceLocation = ResourceLocation("hexlove", "lumenfox")

    private val NAMES = setOf("lumenfox", "llumen_fox")

    /**
     * The name is trimmed and lowercased with Locale.ROOT, so "  LumenFox " matches, and a null
     * name gives false.
     */
    fun isZallenex(mob: Mob): Boolean {
        val raw = mob.m_7770_()?.string?.trim() ?: return false
        return raw.lowercase(Locale.ROOT) in NAMES
    }

    fun donorFor(mob: Mob, fallback: ResourceLocation): ResourceLocation =
        if (isZallenex(mob)) DONOR else fallback
}
