package io.github.zallenex.hexlove.client.weaver

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractButton
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component
import kotlin.math.sin

/**
 * One push-button for the Soul Weaver's work. `WEAVE` wears a small spindle above its label;
 * `INJECT` carries only its label.
 *
 * Its life is read off the world clock: it breathes while it waits, and a plunger glyph sinks
 * for a few ticks on every press and eases back.
 */
class WeaverActionButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val kind: Kind,
    private val enabledSupplier: () -> Boolean,
    private val action: () -> Unit,
) : AbstractButton(x, y, width, height, Component.translatable(kind.translationKey)) {

    /**
     * This is the game tick until which the plunger shows as pressed; 0 means no press yet.
     */
    private var pressedUntil = 0L

    enum class Kind(
        val translationKey: String,
    ) {
        INJECT("screen.hexlove.weaver.inject"),
        WEAVE("screen.hexlove.weaver.weave"),
    }

    override fun onPress() {
        if (!enabledSupplier()) return
        // It is stamped on the same game clock renderWidget reads, so the plunge lasts PRESS_TICKS
        // whatever the frame rate.
        pressedUntil = (Minecraft.getInstance().level?.gameTime ?: 0L) + PRESS_TICKS
        action()
    }

    override fun renderWidget(g: GuiGraphics, mouseX: Int, mouseY: Int, partialTicks: Float) {
        // Refreshed every frame so AbstractButton's own click and hover handling follow the
        // supplier; onPress checks again because the supplier can change between frames.
        active = enabledSupplier()
        val now = (Minecraft.getInstance().level?.gameTime ?: 0L).toDouble() + partialTicks
        val hovered = active && isHoveredOrFocused
        // A disabled button never shows a sunk plate, even inside the press window.
        val plungeDown = active && now < pressedUntil
        val plunge = if (plungeDown) 1 else 0

        // Drop shadow, the steel edge, then the plate, which sinks while pressed.
        g.fill(x, y, x + width, y + height, SHADOW)
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, if (active) STEEL else DISABLED_EDGE)
        g.fill(x + 2, y + 2 + plunge, x + width - 2, y + height - 2 + plunge, if (active) GUNMETAL else DISABLED_PLATE)
        // Top bevel catches the light; hover lifts it to full brass.
        g.fill(x + 3, y + 3 + plunge, x + width - 3, y + 4 + plunge, if (hovered) BRASS_LIGHT else BRASS_DARK)
        g.fill(x + 3, y + height - 4 + plunge, x + width - 3, y + height - 3 + plunge, SHADOW)

        if (active) {
            // A breathing wash over the face - violet for the inject, amber for the weave.
            val breathe = (sin(now * 0.13) + 1.0) * 0.5
            // The alpha runs 16..50 at rest and 16..74 under the cursor.
            val strength = (16 + breathe * (if (hovered) 58 else 34)).toInt()
            // Infix calls bind left to right, so the alpha lands in the top byte before the RGB is
            // or-ed in.
            val wash = strength shl 24 or (if (kind == Kind.INJECT) 0x6D3B86 else 0x865A24)
            g.fill(x + 3, y + 4 + plunge, x + width - 3, y + height - 4 + plunge, wash)
            if (hovered) {
                // A slow glint crossing the face, like light along wet metal.
                val sweep = Math.floorMod((now * 1.35).toInt(), (width - 8).coerceAtLeast(1))
                g.fill(x + 4 + sweep, y + 3 + plunge, minOf(x + 7 + sweep, x + width - 3), y + 4 + plunge, BRASS_GLEAM)
            }
        }

        // The plunger end-caps - brass knobs that sink in on hover and further on a press.
        val knob = if (plungeDown) 2 else if (hovered) 1 else 0
        // The knobs hang up to 2 px outside the button's bounds and retract inward by knob.
        g.fill(x - 2 + knob, y + height / 2 - 2, x + 1, y + height / 2 + 2, SHADOW)
        g.fill(x - 1 + knob, y + height / 2 - 1, x + 1, y + height / 2 + 1, BRASS_DARK)
        g.fill(x + width - 1, y + height / 2 - 2, x + width + 2 - knob, y + height / 2 + 2, SHADOW)
        g.fill(x + width - 1, y + height / 2 - 1, x + width + 1 - knob, y + height / 2 + 1, BRASS_DARK)
        for ((cornerX, cornerY) in arrayOf(
            3 to 3,
            (width - 6) to 3,
            3 to (height - 6),
            (width - 6) to (height - 6),
        )) {
            g.fill(x + cornerX, y + cornerY + plunge, x + cornerX + 3, y + cornerY + 3 + plunge, SHADOW)
            g.fill(x + cornerX, y + cornerY + plunge, x + cornerX + 1, y + cornerY + 1 + plunge,
                if (active) (if (hovered) BRASS_LIGHT else SILVER) else DISABLED_EDGE)
        }

        if (kind == Kind.WEAVE) drawSpindle(g, now, hovered, plunge)
        drawLabel(g, hovered, plunge)
    }

    /** The thread spindle: a tapered bobbin whose core flickers violet, and stays violet under the cursor. */
    private fun drawSpindle(g: GuiGraphics, now: Double, hovered: Boolean, plunge: Int) {
        val cy = y + 8 + plunge
        val cx = x + width / 2
        // Away from the cursor the core alternates every 5 ticks; hovering holds it violet.
        val spinning = hovered || ((now.toInt() / 5) and 1) == 0
        // Tapered body.
        g.fill(cx - 6, cy, cx + 7, cy + 10, SHADOW)
        g.fill(cx - 5, cy + 1, cx + 6, cy + 9, BRASS_DARK)
        g.fill(cx - 3, cy + 2, cx + 4, cy + 8, STEEL_DARK)
        g.fill(cx - 1, cy + 1, cx + 2, cy + 9, if (spinning) AMETHYST else BRASS)
        g.fill(cx, cy + 2, cx + 1, cy + 8, AMETHYST_LIGHT)
        // Steel caps at the shoulders.
        g.fill(cx - 7, cy + 3, cx - 4, cy + 7, STEEL)
        g.fill(cx + 5, cy + 3, cx + 8, cy + 7, STEEL)
    }

    private fun drawLabel(g: GuiGraphics, hovered: Boolean, plunge: Int) {
        val mc = Minecraft.getInstance()
        val label = message
        // The floor of 1 guards the division below against an empty label.
        val textW = mc.font.width(label).coerceAtLeast(1)
        val space = width - 10
        val factor = minOf(1f, space.toFloat() / textW.toFloat())
        // Leave the spindle its room - the label parks under it for the weave, centred for the inject.
        val ty = if (kind == Kind.WEAVE) y + height - 13 + plunge else y + (height - 8) / 2 + plunge
        val color = when {
            !active -> DISABLED_TEXT
            hovered -> TEXT_HOVER
            else -> TEXT
        }
        g.pose().pushPose()
        g.pose().translate((x + width / 2).toFloat(), ty.toFloat(), 0f)
        g.pose().scale(factor, factor, 1f)
        g.drawString(mc.font, label, -textW / 2, 0, color, false)
        g.pose().popPose()
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) = defaultButtonNarrationText(output)

    private companion object {
        /** How many ticks the plunger stays down after a press. */
        const val PRESS_TICKS = 4

        const val SHADOW = 0xFF040507.toInt()
        const val GUNMETAL = 0xFF202325.toInt()
        const val STEEL_DARK = 0xFF303334.toInt()
        const val STEEL = 0xFF5B5B58.toInt()
        const val SILVER = 0xFF88847B.toInt()
        const val BRASS_DARK = 0xFF6F451A.toInt()
        const val BRASS = 0xFF9D6928.toInt()
        const val BRASS_LIGHT = 0xFFC49348.toInt()
        const val BRASS_GLEAM = 0xFFE0BC72.toInt()
        const val AMETHYST = 0xFF74408D.toInt()
        const val AMETHYST_LIGHT = 0xFFB66BD1.toInt()

        const val DISABLED_EDGE = 0xFF363839.toInt()
        const val DISABLED_PLATE = 0xFF131516.toInt()
        const val DISABLED_TEXT = 0xFF55534F.toInt()
        const val TEXT = 0xFFBDB4A4.toInt()
        const val TEXT_HOVER = 0xFFE3D7C0.toInt()
    }
}
