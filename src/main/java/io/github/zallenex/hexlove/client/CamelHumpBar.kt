package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.spell.cast.CamelHump
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn
import kotlin.math.roundToInt

/**
 * Camel hump gauge left of the hotbar: a sand trough that fills with the tracked progress, with a
 * glow drawn over the frame once progress is complete. The visible fill eases toward the real
 * progress each frame.
 */
@OnlyIn(Dist.CLIENT)
object CamelHumpBar {
    private val ATLAS = Hexlove.id("textures/gui/camel_hump_bar.png")
    private const val ATLAS_WIDTH = 64
    private const val ATLAS_HEIGHT = 48
    private const val FRAME_WIDTH = 64
    private const val FRAME_HEIGHT = 12
    private const val V_FRAME = 0
    private const val V_SAND = 12
    private const val V_READY = 24
    /** Glow overlay drawn over the frame when ready. */
    private const val V_GLOW = 36

    /** Sand trough inside the frame's rim. */
    private const val TROUGH_X = 14
    private const val TROUGH_Y = 3
    private const val TROUGH_WIDTH = 46
    private const val TROUGH_HEIGHT = 6

    private const val HOTBAR_WIDTH = 182
    private const val GAP = 10 // space between the bar and the hotbar edge
    private const val INFUSER_SPACE = 19 // extra shift when the infuser HUD occupies the hotbar's left

    private const val LERP = 0.25f // per-frame fraction of the gap the fill closes

    private var shown = -1.0f // animated fill; negative means none

    fun tryRender(client: Minecraft, graphics: GuiGraphics) {
        val player = client.player ?: return
        if (!CamelHump.isTracking(player)) {
            // A negative value makes the next tracked frame snap to the target rather than ease
            // from a stale fill.
            shown = -1.0f
            return
        }

        val target = CamelHump.progress(player)
        // Closes a quarter of the gap per call: 0.2 toward 1.0 gives 0.4, then 0.55.
        shown = if (shown < 0.0f) target else shown + (target - shown) * LERP
        // Readiness uses the real target, so the ready colour and glow appear before the eased
        // fill reaches full.
        val ready = target >= 1.0f

        // The hotbar is centred: on a 480-wide GUI it starts at 149, so the frame spans 75 to 139.
        val hotbarLeft = (graphics.guiWidth() - HOTBAR_WIDTH) / 2
        var right = hotbarLeft - GAP
        if (InfuserHud.occupiesHotbarLeft) right -= INFUSER_SPACE
        val left = right - FRAME_WIDTH
        val top = graphics.guiHeight() - FRAME_HEIGHT

        graphics.blit(ATLAS, left, top, 0f, V_FRAME.toFloat(), FRAME_WIDTH, FRAME_HEIGHT, ATLAS_WIDTH, ATLAS_HEIGHT)

        // Clamp the visible fill to the trough width.
        val fill = (TROUGH_WIDTH * shown).roundToInt().coerceIn(0, TROUGH_WIDTH)
        if (fill > 0) {
            val v = if (ready) V_READY else V_SAND
            // Texture u/v reuse the trough offset, so the strip comes from the matching spot in
            // the sand or ready row.
            graphics.blit(
                ATLAS,
                left + TROUGH_X,
                top + TROUGH_Y,
                TROUGH_X.toFloat(),
                (v + TROUGH_Y).toFloat(),
                fill,
                TROUGH_HEIGHT,
                ATLAS_WIDTH,
                ATLAS_HEIGHT,
            )
        }

        // Glow over the whole frame while ready.
        if (ready) {
            graphics.blit(ATLAS, left, top, 0f, V_GLOW.toFloat(), FRAME_WIDTH, FRAME_HEIGHT, ATLAS_WIDTH, ATLAS_HEIGHT)
        }
    }
}
