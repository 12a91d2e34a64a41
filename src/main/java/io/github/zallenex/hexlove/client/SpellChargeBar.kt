package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.Spell
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

/** Renders the cannon's charge progress centred just above the hotbar while the
 *  player is using a cannon loaded with a chargeable spell. */
@OnlyIn(Dist.CLIENT)
object SpellChargeBar {
    private const val WIDTH = 64
    private const val HEIGHT = 4
    private const val ABOVE_HOTBAR = 44
    private const val FRAME = 0xC0000000.toInt()
    private const val BACK = 0xA0202028.toInt()
    private const val EMPTY_TINT = 0xFF3A2F44.toInt()
    private const val FILL_LOW = 0xFFE47AB8.toInt()
    private const val FILL_READY = 0xFFF7E58A.toInt()
    private const val LOCK_FLASH_TICKS = 6

    /** No-ops unless the client's player is using a cannon with a chargeable spell. */
    fun tryRender(client: Minecraft, graphics: GuiGraphics) {
        val player = client.player ?: return
        if (!player.isUsingItem) return
        val stack = player.useItem
        if (!stack.`is`(HexloveItems.SPELL_CANNON.value)) return
        val loaded = SpellData.cannonLoaded(stack)
        val spell = Spell.of(loaded) ?: return
        if (!spell.chargeable) return

        // At least 1 avoids dividing by zero, and a zero-tick spell shows as ready at once.
        val ticksTotal = spell.chargeTicks.coerceAtLeast(1)
        // Remaining use ticks count down from the use duration, so the difference is the time
        // held.
        val heldTicks = stack.getUseDuration() - player.useItemRemainingTicks
        val progress = (heldTicks.toFloat() / ticksTotal).coerceIn(0f, 1f)
        // Compared in integer ticks rather than through the float progress, so reaching exactly
        // chargeTicks counts as ready.
        val ready = heldTicks >= ticksTotal

        val w = graphics.guiWidth()
        val h = graphics.guiHeight()
        // Horizontally centred, with its bottom edge 44 px above the screen bottom.
        val left = (w - WIDTH) / 2
        val top = h - ABOVE_HOTBAR - HEIGHT

        graphics.drawManaged {
            // Outer frame (1 px).
            graphics.fill(left - 1, top - 1, left + WIDTH + 1, top + HEIGHT + 1, FRAME)
            // Inner back-fill.
            graphics.fill(left, top, left + WIDTH, top + HEIGHT, BACK)
            // Empty tint over the whole bar range.
            graphics.fill(left, top, left + WIDTH, top + HEIGHT, EMPTY_TINT)
            // Fill portion.
            val filled = (WIDTH * progress).toInt().coerceIn(0, WIDTH)
            // Truncates towards zero: at progress 0.5 this is 32 px, and at progress just below
            // 1/64 nothing is drawn.
            if (filled > 0) {
                val fill = if (ready) FILL_READY else FILL_LOW
                graphics.fill(left, top, left + filled, top + HEIGHT, fill)
                // 1-px highlight on the top edge.
                graphics.fill(left, top, left + filled, top + 1, lighten(fill))
            }
            // Flash when fully charged, fading out over LOCK_FLASH_TICKS.
            if (ready && heldTicks - ticksTotal < LOCK_FLASH_TICKS) {
                // The flash is drawn last over the frame and bar. Alpha is 200 at the ready tick,
                // about 100 three ticks later, and there is no flash from the sixth tick on.
                val fade = 1f - (heldTicks - ticksTotal).toFloat() / LOCK_FLASH_TICKS
                val alpha = (200 * fade).toInt().coerceIn(0, 255)
                val flash = (alpha shl 24) or 0x00FFF3A6
                graphics.fill(left - 1, top - 1, left + WIDTH + 1, top + HEIGHT + 1, flash)
            }
        }
    }

    /** Lighten an ARGB colour by +40 on R/G/B (alpha preserved). */
    private fun lighten(argb: Int): Int {
        // Each channel is clamped at 255; for FILL_READY, red 0xF7 becomes 0xFF.
        val a = (argb ushr 24) and 0xFF
        val r = minOf(255, ((argb ushr 16) and 0xFF) + 40)
        val g = minOf(255, ((argb ushr 8) and 0xFF) + 40)
        val b = minOf(255, (argb and 0xFF) + 40)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
}
