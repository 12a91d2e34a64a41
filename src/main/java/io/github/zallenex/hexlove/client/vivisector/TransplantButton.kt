/*
 * Draws and handles the vivisector screen's transplant button. Both `onPress` and `renderWidget`
 * read `enabledSupplier` afresh on each call, and its answer sets whether the button responds and
 * which palette it uses. A press while enabled plays the dock UI sound and then runs the callback.
 * Rendering layers fills from the outer shadow inward, pulses an amber glow off the level clock,
 * and scales the caption down to fit.
 */
package io.github.zallenex.hexlove.client.vivisector

import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractButton
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.network.chat.Component
import kotlin.math.sin

/**
 * The Vivisector screen's transplant button: a bevelled plate with a stud at either end. Dormant
 * until [enabledSupplier] allows it; while live it breathes a soft amber glow, brightens under the
 * cursor, and plays the soul-thread dock sound when pressed.
 */
class TransplantButton(x: Int, y: Int, width: Int, height: Int, private val enabledSupplier: () -> Boolean, private val onPress: () -> Unit) : AbstractButton(x, y, width, height, Component.translatable("screen.hexlove.vivisector.transplant")) {
    override fun onPress() {
        // `active` is never set in this class, so this check is what stops a disabled press;
        // returning here skips both the sound and the callback.
        if (!enabledSupplier()) return
        Minecraft.getInstance().soundManager.play(SimpleSoundInstance.forUI(HexloveSounds.SOUL_THREAD_DOCK.value, 1.0f, 1.0f))
        onPress.invoke()
    }

    override fun renderWidget(g: GuiGraphics, mouseX: Int, mouseY: Int, partialTicks: Float) {
        val active = enabledSupplier()
        val hovered = active && isHoveredOrFocused
        // With no loaded level the clock falls back to 0, so the glow stays at a fixed phase.
        val now = (Minecraft.getInstance().level?.gameTime ?: 0L).toDouble() + partialTicks
        val dark = 0xFF050607.toInt()
        val face = if (active) 0xFF85827B.toInt() else 0xFF3A3C3D.toInt()
        val panel = if (active) 0xFF292C2D.toInt() else 0xFF191B1C.toInt()
        val panelDeep = if (active) 0xFF17191A.toInt() else 0xFF0D0F10.toInt()

        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, dark)
        g.fill(x, y, x + width, y + height, face)
        g.fill(x + 1, y + 1, x + width - 1, y + height / 2, panel)
        g.fill(x + 1, y + height / 2, x + width - 1, y + height - 1, panelDeep)

        if (active) {
            // Maps sin into 0..1, so the alpha ranges from 28 to 83; breathe 0.5 gives alpha 55.
            val breathe = (sin(now * 0.14) + 1.0) * 0.5
            val glow = (28 + breathe * 55).toInt().coerceIn(0, 255) shl 24 or 0x9A692C
            g.fill(x + 2, y + 2, x + width - 2, y + height - 2, glow)
            // The hover layer goes on top of the breathing glow, so it brightens the face without
            // replacing the pulse.
            if (hovered) g.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0x509A692C)
        }

        // Studs are 3×3, so (height - 3) / 2 centres them; the right one sits 3px in from the
        // edge, like the left.
        drawStud(g, x + 3, y + (height - 3) / 2, active)
        drawStud(g, x + width - 6, y + (height - 3) / 2, active)

        val caption = message
        val measured = Minecraft.getInstance().font.width(caption)
        // Only ever shrinks: a 60px button with an 80px caption gives 46/80 = 0.575. The floor of
        // 1 avoids dividing by zero on an empty caption.
        val shrink = minOf(1.0f, (width - 14).toFloat() / measured.coerceAtLeast(1))
        val ink = when {
            !active -> 0xFF5B5A56.toInt()
            hovered -> 0xFFE2D5BD.toInt()
            else -> 0xFFBDB4A4.toInt()
        }
        g.pose().pushPose()
        // The scale applies after this translate, so drawing at -measured / 2 centres the text,
        // and 8 * shrink centres the scaled line height.
        g.pose().translate((x + width / 2).toFloat(), y + (height - 8 * shrink) / 2f, 0f)
        g.pose().scale(shrink, shrink, 1f)
        g.drawString(Minecraft.getInstance().font, caption, -measured / 2, 0, ink, false)
        g.pose().popPose()
    }

    private fun drawStud(g: GuiGraphics, sx: Int, sy: Int, active: Boolean) {
        g.fill(sx, sy, sx + 3, sy + 3, 0xFF120D08.toInt())
        g.fill(sx, sy, sx + 2, sy + 2, if (active) 0xFF95662D.toInt() else 0xFF41413E.toInt())
        g.fill(sx, sy, sx + 1, sy + 1, if (active) 0xFFC7B080.toInt() else 0xFF77746D.toInt())
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        defaultButtonNarrationText(output)
    }
}
