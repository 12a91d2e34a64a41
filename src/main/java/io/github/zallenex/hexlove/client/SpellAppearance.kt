package io.github.zallenex.hexlove.client

import dev.architectury.registry.client.rendering.ColorHandlerRegistry
import dev.architectury.registry.item.ItemPropertiesRegistry
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.SpellFx
import net.minecraft.client.color.item.ItemColor
import kotlin.math.roundToInt

/**
 * Client-side item appearance for the thread-woven spell and the spell cannon.
 *
 * The woven spell gets one model override per non-bolt form (`is_<form id>`), so the
 * shape of a rune shows at a glance. Its tint uses the [SoulThreadColours] palette: the
 * core thread's filament hue on layer 1, and a gradient cycling through the filament
 * colours of the spell's modifier threads on layers 2 and 3.
 *
 * The spell cannon is left untinted when empty. Loaded, it is tinted by the rune inside:
 * the core hue on layer 1, the rune's colour on layer 2, and that colour mixed toward a
 * pale tone on layer 3.
 */
object SpellAppearance {

    /** Milliseconds per segment of the modifier-signature gradient. */
    private const val MODIFIER_TRANSITION_MS = 1500L

    fun init() {
        val item = HexloveItems.WOVEN_SPELL.value
        // Form override predicates: one per non-bolt form, shape at a glance.
        SpellForm.entries.filter { it != SpellForm.BOLT }.forEach { form ->
            ItemPropertiesRegistry.register(item, Hexlove.id("is_${form.id}")) { stack, _, _, _ ->
                if (Spell.of(stack)?.form == form) 1f else 0f
            }
        }
        // Layered discs: 1 = core, 2-3 = modifier-signature gradient.
        ColorHandlerRegistry.registerItemColors(ItemColor { stack, tintIndex ->
            val spell = Spell.of(stack) ?: return@ItemColor -1
            // Wall-clock time keeps every woven spell on the same gradient phase.
            wovenTint(spell, tintIndex, System.currentTimeMillis())
        }, item)

        val cannon = HexloveItems.SPELL_CANNON.value
        // A loaded cannon model bends into the firing pose; an empty one stays a plain
        // housing. Keyed on whether the loaded stack parses as a spell.
        ItemPropertiesRegistry.register(cannon, Hexlove.id("loaded")) { stack, _, _, _ ->
            if (Spell.of(SpellData.cannonLoaded(stack)) != null) 1f else 0f
        }
        // Cannon layers: 1 = core, 2 = rune signature, 3 = pale mouth.
        ColorHandlerRegistry.registerItemColors(ItemColor { stack, tintIndex ->
            val loaded = SpellData.cannonLoaded(stack)
            // An empty slot returns -1, leaving the cannon untinted.
            if (loaded.m_41619_()) return@ItemColor -1
            val spell = Spell.of(loaded) ?: return@ItemColor -1
            cannonTint(spell, tintIndex)
        }, cannon)
    }

    /** Tint of the woven spell for the given layer at the given time. */
    private fun wovenTint(spell: Spell, tintIndex: Int, timeMillis: Long): Int = when (tintIndex) {
        // Core: the core thread's filament hue.
        1 -> SoulThreadColours.filament(spell.core.donor, spell.core.integrity)
        // Modifier signature gradient, the second disc one segment ahead of the first.
        2 -> modifierGradient(spell, timeMillis, phaseSteps = 0)
        3 -> modifierGradient(spell, timeMillis, phaseSteps = 1)
        else -> -1
    }

    /** Tint of a LOADED cannon. 1 = core housing, 2 = rune signature, 3 = pale mouth. */
    private fun cannonTint(spell: Spell, tintIndex: Int): Int = when (tintIndex) {
        1 -> SoulThreadColours.filament(spell.core.donor, spell.core.integrity)
        2 -> SpellFx.colourOf(spell)
        // This mixes 42% of the way toward the pale tone. A red channel of 0x00 becomes round(0xF4
        // * 0.42) = 102.
        3 -> mixRgb(SpellFx.colourOf(spell), 0xF4EAF8, 0.42f)
        else -> -1
    }

    private fun modifierGradient(spell: Spell, timeMillis: Long, phaseSteps: Int): Int {
        // Unmodified threads: the core aura on the first disc, the core colour on the second.
        if (spell.mods.isEmpty()) {
            return if (phaseSteps == 0)
                SoulThreadColours.aura(spell.core.donor, spell.core.integrity)
            else SoulThreadColours.core(spell.core.integrity)
        }
        val palette = spell.mods.map { SoulThreadColours.filament(it.donor, it.integrity) }
        // A single modifier gives a steady colour, because blending it with itself would change
        // nothing.
        if (palette.size == 1) return palette[0]
        // Shifting by whole segments puts layer 3 one colour ahead of layer 2, so it shows the
        // colour layer 2 reaches next.
        val elapsed = timeMillis + phaseSteps * MODIFIER_TRANSITION_MS
        val segment = Math.floorDiv(elapsed, MODIFIER_TRANSITION_MS)
        // floorDiv and floorMod keep the index in range even if elapsed were negative, where plain
        // % would give a negative index.
        val from = palette[Math.floorMod(segment, palette.size.toLong()).toInt()]
        // The last colour blends back into the first. With 3 modifiers at segment 5, from is index
        // 2 and to is index 0.
        val to = palette[(Math.floorMod(segment, palette.size.toLong()).toInt() + 1) % palette.size]
        // t runs over [0, 1). For example, elapsed 2250 gives segment 1 and t = 0.5.
        val t = Math.floorMod(elapsed, MODIFIER_TRANSITION_MS).toFloat() / MODIFIER_TRANSITION_MS
        // Smoothstep easing between neighbouring colours.
        val ease = t * t * (3f - 2f * t)
        // Smoothstep maps t = 0.5 to 0.5 and flattens both ends, so each colour lingers briefly
        // before the next blend.
        return mixRgb(from, to, ease)
    }

    private fun mixRgb(from: Int, to: Int, amount: Float): Int {
        fun channel(shift: Int): Int {
            val start = (from shr shift) and 0xFF
            val end = (to shr shift) and 0xFF
            return ((start + (end - start) * amount).roundToInt().coerceIn(0, 255)) shl shift
        }
        // Only the RGB bytes are rebuilt, so any alpha bits in the inputs are dropped.
        return channel(16) or channel(8) or channel(0)
    }
}
