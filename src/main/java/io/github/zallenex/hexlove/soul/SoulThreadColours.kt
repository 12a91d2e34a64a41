/*
 * Derives a soul thread's colours as 24-bit RGB ints: primary fixes the donor hue, filament and
 * aura wash it toward grey and then white as integrity drops, and core depends on integrity alone.
 * Every blend goes through mix, a per-channel linear step.
 */
package io.github.zallenex.hexlove.soul

import net.minecraft.resources.ResourceLocation
import java.awt.Color

/** The palette of a soul thread (RGB, no alpha): a donor's own hue that greys out as integrity is lost. */
object SoulThreadColours {
    private const val UNKNOWN = 0xB38EF3
    private const val LUMENFOX = 0xFFC94A
    private const val WORN = 0x8A8A8A

    /** The donor's hue, stable per id; no donor reads as amethyst. */
    fun primary(donor: ResourceLocation?): Int = when (donor) {
        null -> UNKNOWN
        // The Lumenfox donor takes its fixed colour; every other id gets a hue from the low 16
        // bits of its string's hash.
        ZallenexEasterEgg.DONOR -> LUMENFOX
        else -> Color.HSBtoRGB((donor.toString().hashCode() and 0xFFFF) / 65536f, 0.55f, 0.95f) and 0xFFFFFF
    }

    fun filament(donor: ResourceLocation?, integrity: Int): Int = filament(primary(donor), integrity)

    /** The donor colour blended toward grey by the integrity lost: 100 keeps it, 0 is fully grey. */
    fun filament(donorColour: Int, integrity: Int): Int = mix(WORN, donorColour, integrity.coerceIn(0, 100) / 100f)

    fun aura(donor: ResourceLocation?, integrity: Int): Int = aura(primary(donor), integrity)

    /** A paler glow around the filament. */
    fun aura(donorColour: Int, integrity: Int): Int = mix(filament(donorColour, integrity), 0xFFFFFF, 0.4f)

    /** The core runs from white (whole) to red (shattered). */
    fun core(integrity: Int): Int = mix(0xFF4040, 0xFFFFFF, integrity.coerceIn(0, 100) / 100f)

    private fun mix(from: Int, to: Int, t: Float): Int {
        // Each channel is from + (to - from) * t, truncated; core(50) gives green 64 + 191 * 0.5 =
        // 159.5, which becomes 159.
        fun ch(shift: Int) = (((from shr shift) and 0xFF) + (((to shr shift) and 0xFF) - ((from shr shift) and 0xFF)) * t).toInt() shl shift
        return ch(16) or ch(8) or ch(0)
    }
}
