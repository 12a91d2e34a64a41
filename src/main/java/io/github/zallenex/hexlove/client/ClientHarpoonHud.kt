/*
 * Shows a countdown bar and seconds timer for a web rope cast by the local player. onRopeRendered
 * is fed ropes as they render, keeps the local player's own rope, and stamps the game time it was
 * last seen. tryRender forgets that rope once it is removed, unseen for more than 3 ticks, or has
 * a snap start set, and otherwise draws. The bar empties over 40 ticks counted from the rope's
 * tick count. Its colour blends from green through amber to red as it drains.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.entity.spell.SpellWebRopeEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

/**
 * Draws a drain bar above the hotbar for the local player's own web rope: filled fraction vs
 * time remaining, remaining seconds shown on top.
 */
@OnlyIn(Dist.CLIENT)
object ClientHarpoonHud {

    private const val TOTAL_TICKS = 40
    private const val MS_PER_TICK = 50f

    private var activeEntity: SpellWebRopeEntity? = null
    private var lastSeenGameTime = Long.MIN_VALUE

    fun onRopeRendered(rope: SpellWebRopeEntity) {
        val mc = Minecraft.getInstance()
        val local = mc.player ?: return
        // Ropes whose synced caster id differs from the local player's entity id leave the tracked
        // rope and timestamp untouched.
        if (rope.syncedCasterId != local.id) return
        activeEntity = rope
        // This timestamp is how tryRender notices that the rope has stopped being rendered.
        mc.level?.let { lastSeenGameTime = it.gameTime }
    }

    fun tryRender(mc: Minecraft, g: GuiGraphics) {
        val rope = activeEntity ?: return
        val level = mc.level ?: return
        if (rope.isRemoved) { activeEntity = null; return }
        // A gap of more than 3 ticks since the last render call means the rope is no longer seen,
        // so the bar is dropped.
        if (level.gameTime - lastSeenGameTime > 3L) { activeEntity = null; return }
        // A snap start of zero or more ends the countdown display.
        if (rope.syncedSnapStart >= 0) { activeEntity = null; return }

        // Adding partial-tick frame time smooths the bar between ticks; e.g. tickCount 30 plus 0.5
        // leaves 9.5 ticks, 475 ms and fraction 0.2375.
        val elapsed = rope.tickCount + mc.frameTime
        val left = (TOTAL_TICKS - elapsed).coerceAtLeast(0f)
        val remainingMs = (left * MS_PER_TICK).toInt().coerceAtLeast(0)
        val fraction = (left.toFloat() / TOTAL_TICKS).coerceIn(0f, 1f)

        val rgb = colourForFraction(fraction)
        val w = g.guiWidth()
        val h = g.guiHeight()
        val x = (w - WIDTH) / 2
        val y = h - ABOVE_HOTBAR - HEIGHT

        // colourForFraction returns bare RGB, so an opaque alpha byte is OR-ed in here.
        val fill = 0xFF000000.toInt() or rgb
        val fillBright = 0xFF000000.toInt() or lighten(rgb)

        g.drawManaged {
            // Frame + empty background
            g.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, FRAME)
            g.fill(x, y, x + WIDTH, y + HEIGHT, BACK)
            // Filled portion
            val filledWidth = (WIDTH * fraction).toInt().coerceIn(0, WIDTH)
            if (filledWidth > 0) {
                g.fill(x, y, x + filledWidth, y + HEIGHT, fill)
                g.fill(x, y, x + filledWidth, y + 1, fillBright)
            }
        }

        // Timer text, anchored above the bar.
        val msInt = remainingMs
        // 475 ms becomes "0.475"; the three-digit zero padding keeps 1050 ms as "1.050".
        val sec = msInt / 1000
        val frac = msInt % 1000
        val timeText = Component.literal("%d.%03d".format(sec, frac))
        val textW = mc.font.width(timeText)
        val textX = (w - textW) / 2
        val drainTopY = y
        val textY = drainTopY - DRAIN_BAR_TO_TIMER_TEXT
        g.drawString(mc.font, timeText, textX, textY, fill, true)
    }

    private const val WIDTH = 64
    private const val HEIGHT = 4
    /** Distance from the bottom of the screen up to the bottom of the drain bar. */
    private const val ABOVE_HOTBAR = 44
    private const val DRAIN_BAR_TO_TIMER_TEXT = 11

    // Gradient: low -> mid for fractions up to 50%, mid -> full above 50%.
    private val FULL_RGB = intArrayOf(0x40, 0xE0, 0xC0)   // mint green
    private val MID_RGB  = intArrayOf(0xF0, 0xC8, 0x40)   // amber
    private val LOW_RGB  = intArrayOf(0xE8, 0x40, 0x40)   // crimson

    private fun colourForFraction(f: Float): Int {
        // Above half, t is rescaled to 0..1 between mid and full; e.g. f = 0.75 gives t = 0.5, so
        // red is 240 + (64 - 240) * 0.5 = 152.
        val (a, b, t) = if (f > 0.5f) Triple(MID_RGB, FULL_RGB, (f - 0.5f) * 2f)
                        else          Triple(LOW_RGB, MID_RGB, f * 2f)
        val r = (a[0] + (b[0] - a[0]) * t).toInt().coerceIn(0, 255)
        val gG = (a[1] + (b[1] - a[1]) * t).toInt().coerceIn(0, 255)
        val blu = (a[2] + (b[2] - a[2]) * t).toInt().coerceIn(0, 255)
        return (r shl 16) or (gG shl 8) or blu
    }

    private fun lighten(rgb: Int): Int {
        // Each channel rises by 40, capped at 255, for the one-pixel highlight strip along the top
        // of the fill.
        val r = (rgb ushr 16) and 0xFF; val gG = (rgb ushr 8) and 0xFF; val b = rgb and 0xFF
        return ((minOf(255, r + 40) shl 16) or (minOf(255, gG + 40) shl 8) or minOf(255, b + 40))
    }

    private const val FRAME = 0xC0000000.toInt()
    private const val BACK = 0xA0202028.toInt()
}
