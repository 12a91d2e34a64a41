/*
 * Draws and drives a button that starts a computation. Its state comes from supplier lambdas,
 * which are read afresh on each render and press, plus one local timestamp for press feedback.
 * Each call to m_87963_ stacks filled rectangles into a frame, progress lamps, a pawl, a dial, a
 * sliding plate with a readout grid, and corner bolts, animating them from level time. A press is
 * refused unless canStartSupplier() allows it and no run or automatic clicks are pending; an
 * accepted press plays a sound, stamps the press time and calls onStart.
 */
package io.github.zallenex.hexlove.client.vivisector

import io.github.zallenex.hexlove.registry.HexloveSounds
import kotlin.math.ceil
import kotlin.math.sin
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractButton
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.network.chat.Component

/**
 * The suppliers are polled rather than cached, so the owner may change state between renders.
 * Negative supplier values are clamped to 0 before drawing.
 */
class ComputationButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val canStartSupplier: () -> Boolean,
    private val remainingTicksSupplier: () -> Int,
    private val totalTicksSupplier: () -> Int,
    private val automaticClicksSupplier: () -> Int,
    private val onStart: () -> Unit
) : AbstractButton(x, y, width, height, Component.m_237115_("screen.hexlove.vivisector.calculate")) {

    /**
     * Level time before which the plate is drawn pushed down. It starts at 0, so nothing shows
     * pressed until the first accepted press.
     */
    private var pressedUntil = 0L

    init {
        m_257544_(
            Tooltip.m_257550_(Component.m_237115_("screen.hexlove.vivisector.calculate_tooltip"))
        )
    }

    /**
     * The start sound and pressedUntil are set before onStart runs, so the press animation is
     * recorded even if onStart changes what the suppliers return.
     */
    override fun m_5691_() {
        if (!canStartSupplier() || busy()) return

        Minecraft.m_91087_().m_91106_().m_120367_(
            SimpleSoundInstance.m_119755_(HexloveSounds.VIVISECTOR_COMPUTE_START.value, 1.0F, 0.85F)
        )

        // With no level loaded, the base time is 0. A press at level time 100 stores 104, so
        // renders with time below 104 draw the plate 2 px lower.
        pressedUntil = (Minecraft.m_91087_().f_91073_?.m_46467_() ?: 0L) +
            PRESS_FEEDBACK_TICKS

        onStart()
    }

    override fun m_87963_(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val canStart = canStartSupplier()
        val remaining = remainingTicksSupplier().coerceAtLeast(0)
        val total = totalTicksSupplier().coerceAtLeast(0)
        val automatic = automaticClicksSupplier().coerceAtLeast(0)
        // A run counts as calculating only when both remaining and total are above 0, which also
        // keeps the progress division from seeing a zero total. Automatic clicks alone are enough
        // to make the cycle active.
        val calculating = remaining > 0 && total > 0
        val ratcheting = automatic > 0
        val activeCycle = calculating || ratcheting

        // f_93623_ is recomputed on every render, and hover highlighting depends on it, so the
        // button only lights up when it is startable and idle.
        f_93623_ = canStart && !activeCycle
        val hovered = f_93623_ && m_198029_()

        val level = Minecraft.m_91087_().f_91073_
        val time = (level?.m_46467_() ?: 0L).toDouble() + partialTick
        val pressed = time < pressedUntil
        // The plate drops for 2 of every 6 ticks; for example, time 13.4 gives 13 % 6 = 1, so the
        // plate is down. Press and ratchet both outrank the hover lift of -1.
        val ratchetDown = ratcheting && ((time.toInt() % 6) < 2)
        val yOffset = when {
            pressed -> 2
            ratchetDown -> 2
            hovered -> -1
            else -> 0
        }

        // The body is built from nested fills, each inset from the last, so later rectangles paint
        // over earlier ones and their order matters.
        guiGraphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, SHADOW)
        guiGraphics.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1, STEEL)
        guiGraphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + f_93619_ - 2, GUNMETAL)
        guiGraphics.m_280509_(m_252754_() + 4, m_252907_() + 4, m_252754_() + f_93618_ - 4, m_252907_() + f_93619_ - 4, IRON)

        // Bevel: light top edge, shadow bottom edge.
        guiGraphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + 3, if (hovered) SILVER else STEEL_LIGHT)
        guiGraphics.m_280509_(m_252754_() + 2, m_252907_() + f_93619_ - 3, m_252754_() + f_93618_ - 2, m_252907_() + f_93619_ - 2, SHADOW)
        // Hover paints a brass and silver rim on the 1 px ring left around the STEEL layer, plus a
        // shadow strip below the bottom edge.
        if (hovered) {
            guiGraphics.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1, m_252907_() + 2, BRASS_LIGHT)
            guiGraphics.m_280509_(m_252754_() + 1, m_252907_() + 2, m_252754_() + 2, m_252907_() + f_93619_ - 2, SILVER)
            guiGraphics.m_280509_(m_252754_() + f_93618_ - 2, m_252907_() + 2, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 2, BRASS_DARK)
            guiGraphics.m_280509_(m_252754_() + 3, m_252907_() + f_93619_ - 2, m_252754_() + f_93618_ - 3, m_252907_() + f_93619_, SHADOW)
        }

        // Ratcheting shows full progress. Otherwise, remaining 40 of a total of 100 gives 0.6, and
        // ceil(0.6 × 3) = 2 lamps lit.
        val progress = when {
            ratcheting -> 1.0
            calculating -> 1.0 - remaining.toDouble() / total.coerceAtLeast(1)
            else -> 0.0
        }.coerceIn(0.0, 1.0)

        // Progress lamps: one lit per third of the run; the leading lamp glows brighter while calculating.
        val litLamps = ceil(progress * 3.0).toInt()
        // Three 6 px lamps sit 9 px apart, starting at x + 6. Because of the ceil, any progress
        // above 0 lights the first lamp.
        for (index in 0 until 3) {
            val lampX = m_252754_() + 6 + index * 9
            val bezel = SHADOW
            guiGraphics.m_280509_(lampX, m_252907_() + 6, lampX + 6, m_252907_() + 12, bezel)
            guiGraphics.m_280509_(lampX + 1, m_252907_() + 7, lampX + 5, m_252907_() + 11, LAMP_DARK)

            if (index < litLamps) {
                // The last lit lamp takes the brighter literal colour only while calculating, so
                // during ratcheting all three lamps show AMETHYST.
                val lit = if (index == litLamps - 1 && calculating) 0xFFB66BD1.toInt() else AMETHYST
                guiGraphics.m_280509_(lampX + 2, m_252907_() + 8, lampX + 4, m_252907_() + 10, lit)
                guiGraphics.m_280509_(lampX + 2, m_252907_() + 8, lampX + 3, m_252907_() + 9, AMETHYST_LIGHT)
            }
        }

        // Actuation pawl.
        val pawlX = m_252754_() + 5
        val pawlY = m_252907_() + 17
        guiGraphics.m_280509_(pawlX, pawlY, pawlX + 5, pawlY + 22, SHADOW)
        guiGraphics.m_280509_(pawlX + 1, pawlY, pawlX + 4, pawlY + 22, BRASS_DARK)
        // The centre stripe of the pawl brightens whenever a calculation or ratchet cycle is
        // active.
        guiGraphics.m_280509_(pawlX + 2, pawlY, pawlX + 3, pawlY + 21, if (activeCycle) BRASS_LIGHT else BRASS)

        for (tooth in intArrayOf(pawlY + 4, pawlY + 17)) {
            guiGraphics.m_280509_(pawlX - 1, tooth, pawlX + 6, tooth + 3, STEEL_DARK)
            guiGraphics.m_280509_(pawlX, tooth, pawlX + 5, tooth + 1, SILVER)
        }

        // The dial is centred 22 px right and 29 px down from the origin, and it reuses the time
        // and hover values computed above.
        drawDial(guiGraphics, m_252754_() + 22, m_252907_() + 29, time, activeCycle, hovered)

        val plateX = m_252754_() + 5
        // Both the top and bottom of the plate shift by yOffset, so the plate, grid and chevrons
        // move as one.
        val plateY = m_252907_() + 46 + yOffset
        guiGraphics.m_280509_(plateX, plateY, m_252754_() + f_93618_ - 5, m_252907_() + f_93619_ - 6 + yOffset, SHADOW)
        guiGraphics.m_280509_(plateX + 1, plateY + 1, m_252754_() + f_93618_ - 6, m_252907_() + f_93619_ - 7 + yOffset, STEEL_DARK)
        guiGraphics.m_280509_(plateX + 3, plateY + 3, m_252754_() + f_93618_ - 8, m_252907_() + f_93619_ - 9 + yOffset, PLATE)

        if (hovered) {
            guiGraphics.m_280509_(plateX + 3, plateY + 3, m_252754_() + f_93618_ - 8, plateY + 4, BRASS_LIGHT)
            guiGraphics.m_280509_(plateX + 2, plateY + 4, plateX + 3, m_252907_() + f_93619_ - 10 + yOffset, SILVER)
            guiGraphics.m_280509_(m_252754_() + f_93618_ - 8, plateY + 4, m_252754_() + f_93618_ - 7, m_252907_() + f_93619_ - 10 + yOffset, BRASS_DARK)
            drawPressChevrons(guiGraphics, plateY)
        }

        // Readout grid; while busy a single lit cell sweeps across it.
        val head = if (activeCycle) (time / 3.0).toInt() % 9 else -1
        // head advances one cell every 3 ticks and wraps after 9 cells, or 27 ticks. When idle it
        // is -1, which matches no cell. Cells are 2 px squares laid out on a 6 px by 5 px pitch.
        for (cell in 0 until 9) {
            val px = m_252754_() + 11 + (cell % 3) * 6
            val py = plateY + 6 + (cell / 3) * 5
            val colour = when {
                cell == head -> AMETHYST_LIGHT
                // Colours take precedence in this order: the sweep cell, then a hover pattern
                // lighting every third cell that shifts every 3 ticks, then BRASS_DARK when
                // startable, and otherwise GRID_DARK.
                hovered -> if ((cell + time.toInt() / 3) % 3 == 0) AMETHYST else BRASS
                canStart -> BRASS_DARK
                else -> GRID_DARK
            }
            guiGraphics.m_280509_(px, py, px + 2, py + 2, colour)
        }

        // Four bolts sit 3 px in from each corner, placed from f_93618_ and f_93619_ so they
        // follow the button's size.
        for ((boltX, boltY) in listOf(3 to 3, f_93618_ - 6 to 3, 3 to f_93619_ - 6, f_93618_ - 6 to f_93619_ - 6)) {
            guiGraphics.m_280509_(m_252754_() + boltX, m_252907_() + boltY, m_252754_() + boltX + 3, m_252907_() + boltY + 3, SHADOW)
            guiGraphics.m_280509_(
                m_252754_() + boltX, m_252907_() + boltY, m_252754_() + boltX + 1, m_252907_() + boltY + 1,
                if (hovered) BRASS_LIGHT else SILVER
            )
        }
    }

    /**
     * Each side gets columns 1, 3 and 5 px tall, centred on plateY + 14. The tallest column is
     * innermost, so both chevrons point outward.
     */
    private fun drawPressChevrons(guiGraphics: GuiGraphics, plateY: Int) {
        // One chevron on each side of the plate.
        val start = plateY + 14
        for (step in 0 until 3) {
            val left = m_252754_() + 6 + step
            val right = m_252754_() + f_93618_ - 5 - step
            guiGraphics.m_280509_(left - 2, start - step, left - 1, start + step + 1, BRASS_LIGHT)
            guiGraphics.m_280509_(right, start - step, right + 1, start + step + 1, BRASS_LIGHT)
        }
    }

    private fun drawDial(
        guiGraphics: GuiGraphics,
        cx: Int,
        cy: Int,
        time: Double,
        busy: Boolean,
        hovered: Boolean
    ) {
        // spin is true for half of each sine period, which is about 15 ticks (2π / 0.42), so the
        // hub blinks while busy.
        val spin = busy && sin(time * 0.42) > 0.0
        // Eight 3 px teeth are drawn before the rings, so the rings cover their inner corners.
        for ((dx, dy) in listOf(-6 to -2, 5 to -2, -2 to -6, -2 to 5, -5 to -5, 4 to -5, -5 to 4, 4 to 4)) {
            guiGraphics.m_280509_(cx + dx, cy + dy, cx + dx + 3, cy + dy + 3, if (hovered) BRASS else BRASS_DARK)
        }
        guiGraphics.m_280509_(cx - 5, cy - 5, cx + 6, cy + 6, SHADOW)
        guiGraphics.m_280509_(cx - 4, cy - 4, cx + 5, cy + 5, BRASS)
        guiGraphics.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, STEEL_DARK)
        guiGraphics.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, if (spin) AMETHYST else IRON)
        guiGraphics.m_280509_(cx, cy, cx + 1, cy + 1, if (busy) AMETHYST_LIGHT else SILVER)
    }

    /**
     * Unlike the calculating flag used in rendering, this guard checks remaining ticks without
     * requiring the total to be above 0.
     */
    private fun busy(): Boolean = remainingTicksSupplier() > 0 || automaticClicksSupplier() > 0

    override fun m_168797_(narration: NarrationElementOutput) {
        m_168802_(narration)
    }

    private companion object {
        /**
         * Counted in level time and compared against a time that includes partialTick.
         */
        const val PRESS_FEEDBACK_TICKS = 4
        const val SHADOW = 0xFF050607.toInt()
        const val IRON = 0xFF0A0C0D.toInt()
        const val GUNMETAL = 0xFF1B1E20.toInt()
        const val STEEL_DARK = 0xFF292C2D.toInt()
        const val STEEL = 0xFF555756.toInt()
        const val STEEL_LIGHT = 0xFF77756F.toInt()
        const val SILVER = 0xFF85827B.toInt()

        const val BRASS = 0xFF95662D.toInt()
        const val BRASS_DARK = 0xFF563719.toInt()
        const val BRASS_LIGHT = 0xFFC28B42.toInt()

        const val AMETHYST = 0xFF713E8B.toInt()
        const val AMETHYST_LIGHT = 0xFFCA85DF.toInt()

        const val LAMP_DARK = 0xFF201526.toInt()
        const val PLATE = 0xFF151718.toInt()
        const val GRID_DARK = 0xFF393836.toInt()
    }
}
