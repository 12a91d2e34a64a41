package io.github.zallenex.hexlove.client

import dev.architectury.registry.client.rendering.ColorHandlerRegistry
import dev.architectury.registry.item.ItemPropertiesRegistry

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.item.SoulThreadItem
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.soul.ZallenexEasterEgg

import net.minecraft.client.color.item.ItemColor

/**
 * Client side soul-thread colouring. A filled thread derives its palette from
 * its donor id and integrity.
 *
 * The item's tint indices are:
 * - 1: the aura
 * - 2: the filament
 * - 3: the core
 */
object ThreadAppearance {

    fun init() {
        // The "wrenfield" property reads 1 only for a filled thread whose donor is the easter-egg
        // donor and 0 otherwise, so the model can switch on it as a plain flag.
        val thread: SoulThreadItem = HexloveItems.SOUL_THREAD.value

        // The easter-egg donor's filled thread switches to its own model, so it
        // is a predicate, not a range.
        ItemPropertiesRegistry.register(
            thread,
            Hexlove.id("wrenfield"),
        ) { stack, _, _, _ ->
            if (ThreadData.isFilled(stack) && ThreadData.donorId(stack) == ZallenexEasterEgg.DONOR) 1F else 0F
        }

        // The easter-egg thread and every layer but the normal three stay
        // untinted (-1).
        ColorHandlerRegistry.registerItemColors(
            ItemColor { stack, tintIndex ->
                val isZallenex = ThreadData.isFilled(stack) &&
                    ThreadData.donorId(stack) == ZallenexEasterEgg.DONOR
                // The easter-egg thread returns before the tint index is looked at, so even layers
                // 1 to 3 stay white (-1) for it.
                if (isZallenex) return@ItemColor 0xFFFFFFFF.toInt()

                when (tintIndex) {
                    1 -> SoulThreadColours.aura(ThreadData.donorId(stack), ThreadData.integrity(stack))
                    2 -> SoulThreadColours.filament(ThreadData.donorId(stack), ThreadData.integrity(stack))
                    // The core depends only on integrity, so threads from different donors at the
                    // same integrity share a core colour.
                    3 -> SoulThreadColours.core(ThreadData.integrity(stack))
                    else -> 0xFFFFFFFF.toInt()
                }
            },
            thread,
        )
    }
}
