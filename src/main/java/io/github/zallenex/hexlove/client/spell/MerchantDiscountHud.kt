/*
 * Draws a client-side HUD for a merchant discount: up to two rows of emerald icons counting
 * stacks, a "+N" label past twelve, and a coloured timer bar that shrinks as the discount runs
 * out. tryRender reads the local player's stack count and remaining fraction from
 * ClientMerchantDiscount, places everything relative to the screen centre and bottom, then hands
 * off to the row and bar drawers. screenTintAlpha reads the same stack count to give a tint
 * strength that grows per stack up to a cap.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.systems.RenderSystem
import io.github.zallenex.hexlove.client.ClientMerchantDiscount
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.GameRenderer
import net.minecraft.resources.ResourceLocation
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn
import kotlin.math.roundToInt

@OnlyIn(Dist.CLIENT)
object MerchantDiscountHud {
    private const val ROW_BASELINE = 49
    private const val ICON_SIZE = 8
    private const val ICON_GAP = 1
    private const val ROW_GAP = 1
    private const val ATLAS_TILE = 8

    private const val ATLAS_TILE_COUNT = 4

    /**
     * The atlas is four 8-pixel tiles side by side, 32 wide; the tile count also bounds the
     * variant pick.
     */
    private const val ATLAS_WIDTH = ATLAS_TILE * ATLAS_TILE_COUNT
    private const val TIMER_WIDTH = 81
    private const val TIMER_HEIGHT = 3
    /**
     * The frame is 4 pixels wider on each side and 1 taller above and below than the bar, matching
     * the leftX - 4, y - 1 offset in drawTimerBar.
     */
    private const val FRAME_WIDTH = TIMER_WIDTH + 8
    private const val FRAME_HEIGHT = TIMER_HEIGHT + 2

    fun tryRender(client: Minecraft, graphics: GuiGraphics) {
        val player = client.f_91074_ ?: return
        val stacks = ClientMerchantDiscount.stacks(player.m_19879_())
        // Returning here means nothing is drawn for zero or negative stacks.
        if (stacks <= 0) return
        val level = client.f_91073_ ?: return
        val remainingFrac = ClientMerchantDiscount.remainingFraction(player.m_19879_(), level.m_46467_())
        val width = graphics.m_280182_()
        val height = graphics.m_280206_()
        val chargeActive = player.m_6117_() && player.m_21211_().m_150930_(HexloveItems.SPELL_CANNON.value)
        // Lift the HUD above the charge indicator while the spell cannon is being charged
        val extra = if (chargeActive) CHARGE_LIFT else 0

        // Both edges span 182 pixels centred on the screen; with width 400, leftX is 109 and
        // rightX is 210, so the bar ends at 291.
        val leftX = width / 2 - 91
        val rightX = width / 2 + 91 - TIMER_WIDTH
        val topY = height - ROW_BASELINE - extra

        drawEmeraldRow(graphics, leftX, topY, stacks)
        drawTimerBar(graphics, rightX, topY + 2, remainingFrac)
    }

    private fun drawEmeraldRow(graphics: GuiGraphics, leftX: Int, baseY: Int, stacks: Int) {
        // Stacks 1 to 6 fill the lower row and 7 to 12 the upper; 15 stacks gives 6, 6 and an
        // overflow of 3 shown as "+3".
        val first = Math.min(stacks, 6)
        val second = (stacks - 6).coerceIn(0, 6)
        drawIconRow(graphics, leftX, baseY, first, 0)
        if (second > 0) drawIconRow(graphics, leftX, baseY - ICON_SIZE - ROW_GAP, second, 1)
        val overflow = stacks - 12
        if (overflow > 0) {
            val label = "+$overflow"
            val font = Minecraft.m_91087_().f_91062_
            val labelX = leftX + 6 * (ICON_SIZE + ICON_GAP) + 2
            // Centres the label vertically within the upper row.
            val labelY = baseY - ICON_SIZE - ROW_GAP + (ICON_SIZE - font.f_92710_) / 2
            graphics.m_280056_(font, label, labelX, labelY, 0xFF24E070.toInt(), true)
        }
    }

    private val EMERALD_ATLAS = ResourceLocation("hexlove", "textures/gui/merchant_emerald_atlas.png")

    private val BAR_FRAME = ResourceLocation("hexlove", "textures/gui/merchant_discount_bar.png")

    private const val EMERALD_TIMER_FULL = 0x24E070
    private const val EMERALD_TIMER_MID = 0xF0D045
    private const val EMERALD_TIMER_EDGE = 0xFF4A3A

    /**
     * Carries its own alpha of 0x80, unlike the timer colours, which are RGB and get alpha added
     * in drawTimerBar.
     */
    private const val TIMER_TRACK = 0x800E1F16.toInt()

    const val SCREEN_TINT_RGB = 0x2AE080
    /**
     * At 0.007 per stack, 15 stacks give 0.105 and 16 reach the 0.11 cap.
     */
    private const val TINT_PER_STACK = 0.007f
    private const val TINT_MAX = 0.11f
    private const val CHARGE_LIFT = 12

    private fun drawIconRow(graphics: GuiGraphics, leftX: Int, y: Int, count: Int, ringId: Int) {
        if (count <= 0) return
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShader { GameRenderer.m_172817_() }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        for (i in 0 until count) {
            val x = leftX + i * (ICON_SIZE + ICON_GAP)
            // Deterministic per-slot pick of an atlas tile so neighbouring icons vary
            val variant = (((i * 7) + (ringId * 3)) and 0x7fffffff) % ATLAS_TILE_COUNT
            val u = variant * ATLAS_TILE
            graphics.m_280163_(EMERALD_ATLAS, x, y, u.toFloat(), 0f, ICON_SIZE, ICON_SIZE, ATLAS_WIDTH, ICON_SIZE)
        }
        RenderSystem.disableBlend()
    }

    private fun drawTimerBar(graphics: GuiGraphics, leftX: Int, y: Int, remaining: Float) {
        val t = remaining.coerceIn(0f, 1f)
        // Colour runs from EDGE at t = 0 to MID at 0.5 to FULL at 1; t = 0.75 lands halfway
        // between MID and FULL.
        val colour = when {
            t >= 0.5f -> lerpRgb(EMERALD_TIMER_MID, EMERALD_TIMER_FULL, (t - 0.5f) * 2f)
            else -> lerpRgb(EMERALD_TIMER_EDGE, EMERALD_TIMER_MID, t * 2f)
        }
        // Below 20% the alpha fades with t but never drops under 60: t = 0.1 gives 110, t = 0.01
        // gives 60.
        val alpha = if (t < 0.2f) ((t / 0.2f) * 220f).toInt().coerceIn(60, 220) else 230

        // The track spans the full width first so the fill is drawn over it.
        graphics.m_280509_(leftX, y, leftX + TIMER_WIDTH, y + TIMER_HEIGHT, TIMER_TRACK)
        // With t = 0.5, 81 * 0.5 = 40.5 rounds to 41 pixels.
        val fillW = (TIMER_WIDTH * t).roundToInt()
        if (fillW > 0) {
            // Fill is anchored to the right edge, so the bar drains towards it
            val argb = (alpha shl 24) or (colour and 0x00ffffff)
            graphics.m_280509_(leftX + TIMER_WIDTH - fillW, y, leftX + TIMER_WIDTH, y + TIMER_HEIGHT, argb)
        }

        // The frame is drawn last, so it sits over both track and fill.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShader { GameRenderer.m_172817_() }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        graphics.m_280163_(BAR_FRAME, leftX - 4, y - 1, 0f, 0f, FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT)
        RenderSystem.disableBlend()
    }

    private fun lerpRgb(from: Int, to: Int, t: Float): Int {
        // Clamping stops extrapolation past either end; each channel is interpolated on its own
        // and truncated.
        val tt = t.coerceIn(0f, 1f)
        val fr = (from shr 16) and 0xff; val fg = (from shr 8) and 0xff; val fb = from and 0xff
        val tr = (to shr 16) and 0xff; val tg = (to shr 8) and 0xff; val tb = to and 0xff
        val r = (fr + (tr - fr) * tt).toInt().coerceIn(0, 255)
        val g = (fg + (tg - fg) * tt).toInt().coerceIn(0, 255)
        val b = (fb + (tb - fb) * tt).toInt().coerceIn(0, 255)
        return (r shl 16) or (g shl 8) or b
    }

    fun screenTintAlpha(): Float {
        val player = Minecraft.m_91087_().f_91074_ ?: return 0f
        val stacks = ClientMerchantDiscount.stacks(player.m_19879_())
        if (stacks <= 0) return 0f
        return minOf(TINT_MAX, stacks * TINT_PER_STACK)
    }
}
