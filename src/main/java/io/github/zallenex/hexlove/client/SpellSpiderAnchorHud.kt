package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

/**
 * Draws a thin progress bar centred above the hotbar showing the remaining spider anchor time,
 * as mirrored client-side by [ClientSpiderAnchor].
 */
@OnlyIn(Dist.CLIENT)
object SpellSpiderAnchorHud {

    private const val WIDTH = 64
    private const val HEIGHT = 3
    /** Distance of the bar above the bottom of the screen. */
    private const val ABOVE_HOTBAR = 30

    // AARRGGBB.
    private const val FRAME = 0xC0000000.toInt()
    private const val BACK = 0xA0202028.toInt()
    private const val EMPTY_TINT = 0xFF352E38.toInt()
    private const val FILL = 0xFFFFFFFF.toInt()

    fun tryRender(client: Minecraft, graphics: GuiGraphics) {
        // Anchor state comes from ClientSpiderAnchor and is checked before the player lookup.
        if (!ClientSpiderAnchor.active) return
        val player = client.f_91074_ ?: return
        // Only show while a spell cannon is actually in hand.
        if (!player.m_21205_().m_150930_(HexloveItems.SPELL_CANNON.value) &&
            !player.m_21206_().m_150930_(HexloveItems.SPELL_CANNON.value)) return

        // Floors at 1 so a zero total cannot divide by zero.
        val total = ClientSpiderAnchor.total.coerceAtLeast(1)
        val remaining = ClientSpiderAnchor.smoothedRemaining().coerceAtLeast(0)
        // Remaining 30 of a total of 60 gives 0.5, which fills 32 of the 64 pixels.
        val progress = (remaining.toFloat() / total).coerceIn(0f, 1f)

        val screenWidth = graphics.m_280182_()
        val screenHeight = graphics.m_280206_()
        val x = (screenWidth - WIDTH) / 2
        // y is the top of the bar, so its bottom edge sits ABOVE_HOTBAR pixels above the screen
        // bottom.
        val y = screenHeight - ABOVE_HOTBAR - HEIGHT

        graphics.m_286007_ {
            // The frame extends one pixel past the bar on every side.
            graphics.m_280509_(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, FRAME)
            graphics.m_280509_(x, y, x + WIDTH, y + HEIGHT, BACK)
            graphics.m_280509_(x, y, x + WIDTH, y + HEIGHT, EMPTY_TINT)
            val fillWidth = (WIDTH * progress).toInt().coerceIn(0, WIDTH)
            if (fillWidth > 0) {
                graphics.m_280509_(x, y, x + fillWidth, y + HEIGHT, FILL)
                graphics.m_280509_(x, y, x + fillWidth, y + 1, 0xFFFFFFFF.toInt())
            }
        }
    }
}
