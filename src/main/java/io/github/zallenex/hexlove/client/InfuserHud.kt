package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.item.InfuserData
import io.github.zallenex.hexlove.item.InfuserTier
import io.github.zallenex.hexlove.soul.LaudanumBank
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.world.item.ItemStack
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A heads-up gauge tucked just left of the hotbar that shows the
 * infuser's flask against its tier's capacity, with the reserve drawn
 * as a column of pips beside it.
 *
 * Drawn only while the player has an infuser to display.
 */
@OnlyIn(Dist.CLIENT)
object InfuserHud {

    private val ATLAS = Hexlove.id("textures/gui/infuser_hud.png")

    // Atlas geometry.
    private const val ATLAS_WIDTH = 256
    private const val ATLAS_HEIGHT = 64

    // Vessel frame.
    private const val FRAME_WIDTH = 16
    private const val FRAME_HEIGHT = 48
    private const val FRAME_BRASS_U = 0f
    private const val FRAME_CRYSTAL_U = 16f
    private const val INNER_X = 2 // frame is 16 px, body is 12
    private const val INNER_Y = 4
    private const val INNER_WIDTH = 12
    private const val INNER_HEIGHT = 40

    // Fill: a heaping surface above the flat bed,
    // and four animated fill frames.
    private const val FILL_BRASS_U = 32f
    private const val FILL_CRYSTAL_U = 96f
    private const val FILL_FRAMES = 4
    private const val FRAME_MILLIS = 360L
    private const val SURFACE_BRASS_U = 80f
    private const val SURFACE_CRYSTAL_U = 144f
    private const val SURFACE_HEIGHT = 5

    // Reserve flasks climb bottom-up beside the vessel.
    private const val PIP_SIZE = 3
    private const val PIP_V = 44f
    private const val PIP_BRASS_U = 160f
    private const val PIP_EMPTY_U = 164f
    private const val PIP_GOLD_U = 168f
    private const val PIP_PITCH = 4 // pip + one pixel between, going up
    private const val PIP_MAX = 10 // at most this many pips are drawn

    // Where it sits: hugging the hotbar's left rim, foot along the line.
    private const val HOTBAR_WIDTH = 182
    private const val GAP = 3

    /** Exponential approach: the fill settles, never snaps. */
    private const val LERP = 0.12f

    /**
     * A negative value means there is no previous fill, so the next drawn frame snaps straight to
     * the target instead of easing up from empty.
     */
    private var shownFill = -1f
    private var cachedInfuser: ItemStack = ItemStack.f_41583_
    private var cachedAt = Long.MIN_VALUE

    /**
     * True when the gauge was drawn this frame and so claims the space
     * left of the hotbar. Set as a side effect of [tryRender].
     */
    var occupiesHotbarLeft: Boolean = false
        private set

    fun tryRender(client: Minecraft, graphics: GuiGraphics) {
        occupiesHotbarLeft = false
        val player = client.f_91074_ ?: return
        // Look the infuser up at most once per game tick.
        val level = client.f_91073_ ?: return
        // Frames that share the same level time reuse the cached stack, so the lookup runs at most
        // once per tick value rather than every frame.
        if (level.m_46467_() != cachedAt) {
            cachedAt = level.m_46467_()
            cachedInfuser = LaudanumBank.displayInfuser(player)
        }
        val infuser = cachedInfuser
        val tier = InfuserData.tierOf(infuser)
        if (tier == null) {
            // Reset so that the next infuser to appear starts at its true fill instead of easing
            // from this one's.
            shownFill = -1f
            return
        }
        occupiesHotbarLeft = true

        // Fraction of capacity, clamped to 0..1. For example, a flask of 30 against a capacity of
        // 120 gives 0.25.
        val target = (InfuserData.flask(infuser).toFloat() / tier.capacity).coerceIn(0f, 1f)
        // Each frame closes 12% of the remaining gap. Rising from 0 to 1, the fill reads 0.12
        // after one frame and about 0.9 after eighteen. The rate follows frame rate, not time.
        shownFill = if (shownFill < 0f) target else shownFill + (target - shownFill) * LERP
        // Cuts the exponential tail short, so a draining gauge reaches exactly zero instead of
        // hovering just above it.
        if (shownFill < 0.0008f) shownFill = 0f

        // Centres the 182 px hotbar. With a screen 480 wide, barLeft is 149 and the frame's left
        // edge is 149 - 3 - 16 = 130.
        val barLeft = (graphics.m_280182_() - HOTBAR_WIDTH) / 2
        val left = barLeft - GAP - FRAME_WIDTH
        val top = graphics.m_280206_() - FRAME_HEIGHT
        val frameU = if (tier == InfuserTier.CRYSTALLIZED) FRAME_CRYSTAL_U else FRAME_BRASS_U

        graphics.m_280163_(ATLAS, left, top, frameU, 0f, FRAME_WIDTH, FRAME_HEIGHT, ATLAS_WIDTH, ATLAS_HEIGHT)
        drawPowder(graphics, left, top, tier)
        drawVesselLife(graphics, left, top, tier)
        drawReserve(graphics, infuser, tier, left, top)
    }

    /** The fill: a progress-scissored flat bed cycling through
     *  [FILL_FRAMES], capped by a surface that heaps above it. */
    private fun drawPowder(graphics: GuiGraphics, left: Int, top: Int, tier: InfuserTier) {
        val sourceHeight = (INNER_HEIGHT * shownFill).roundToInt().coerceIn(0, INNER_HEIGHT)
        if (sourceHeight <= 0) return

        // Advances one frame every 360 ms and wraps through columns 0 to 3.
        val frame = ((System.currentTimeMillis() / FRAME_MILLIS) % FILL_FRAMES).toInt()
        val fillBase = if (tier == InfuserTier.CRYSTALLIZED) FILL_CRYSTAL_U else FILL_BRASS_U
        // The v offset takes the bottom rows of the fill art, so it rises from the floor. For
        // brass frame 2, u is 32 + 2 * 12 = 56.
        graphics.m_280163_(
            ATLAS,
            left + INNER_X, top + INNER_Y + INNER_HEIGHT - sourceHeight,
            fillBase + frame * INNER_WIDTH, (INNER_HEIGHT - sourceHeight).toFloat(),
            INNER_WIDTH, sourceHeight,
            ATLAS_WIDTH, ATLAS_HEIGHT,
        )

        if (sourceHeight >= INNER_HEIGHT) return // full: the body fills flush

        val fillTop = INNER_Y + INNER_HEIGHT - sourceHeight
        // The crown starts 3 px above the bed and is 5 px tall, so it overlaps the bed's top 2
        // rows. At a height of 20, fillTop is 24 and the crown spans rows 21 to 26.
        val crownTop = fillTop - 3 // the surface heaps above the flat bed
        val crownBottom = crownTop + SURFACE_HEIGHT
        // Clip the crown to the inner body. At a height of 39 the crown would start at row 2, so
        // it draws from row 4 with a v offset of 2.
        val visibleTop = max(INNER_Y, crownTop)
        val visibleBottom = min(INNER_Y + INNER_HEIGHT, crownBottom)
        val crownHeight = visibleBottom - visibleTop
        if (crownHeight <= 0) return

        val surfaceBase = if (tier == InfuserTier.CRYSTALLIZED) SURFACE_CRYSTAL_U else SURFACE_BRASS_U
        graphics.m_280163_(
            ATLAS,
            left + INNER_X, top + visibleTop,
            surfaceBase, (visibleTop - crownTop).toFloat(),
            INNER_WIDTH, crownHeight,
            ATLAS_WIDTH, ATLAS_HEIGHT,
        )
    }

    /** Details under glass: a glint sweeping down the vessel, a shadow
     *  along its side, and for the crystallized tier a pulsing crack
     *  and a gold capillary. */
    private const val HUD_GLASS_GLINT = 0x99B8ACB8.toInt()
    private const val HUD_GLASS_SHADOW = 0x77040507.toInt()
    private const val HUD_CRYSTAL_CRACK = 0xFFC6365B.toInt()
    private const val HUD_CRYSTAL_CORE = 0xFFFFD6B2.toInt()
    private const val HUD_GOLD_CAPILLARY = 0xFF9E732A.toInt()

    private fun drawVesselLife(graphics: GuiGraphics, left: Int, top: Int, tier: InfuserTier) {
        // The glint steps down one pixel every 190 ms through offsets 0 to 30 and then restarts at
        // the top.
        val sweep = ((System.currentTimeMillis() / 190L) % 31L).toInt()
        graphics.m_280509_(
            left + 3, top + INNER_Y + 4 + sweep,
            left + 4, top + INNER_Y + 7 + sweep,
            HUD_GLASS_GLINT,
        )
        graphics.m_280509_(
            left + 12, top + 11,
            left + 13, top + 31,
            HUD_GLASS_SHADOW,
        )
        if (tier != InfuserTier.CRYSTALLIZED) return
        // Eight phases, one for each crack point, so exactly one point is lit as the core at a
        // time.
        val breath = ((System.currentTimeMillis() / 180L) % 8L).toInt()
        val crack = arrayOf(4 to 22, 5 to 23, 6 to 24, 8 to 26, 10 to 24, 11 to 23, 8 to 28, 8 to 31)
        crack.forEachIndexed { index, (x, y) ->
            val color = if (index == breath) HUD_CRYSTAL_CORE else HUD_CRYSTAL_CRACK
            graphics.m_280509_(
                left + x, top + y,
                left + x + 1, top + y + 1,
                color,
            )
        }
        // Matches the crown top computed in drawPowder, so the capillary stops where the visible
        // fill begins.
        val fillHeight = (INNER_HEIGHT * shownFill).roundToInt().coerceIn(0, INNER_HEIGHT)
        val bedTop = INNER_Y + INNER_HEIGHT - fillHeight
        val surfaceTop = when {
            fillHeight <= 0 -> INNER_Y + INNER_HEIGHT
            fillHeight >= INNER_HEIGHT -> INNER_Y
            else -> max(INNER_Y, bedTop - 3)
        }
        val capillaryTop = top + INNER_Y
        // The capillary never runs below row 20 or into the fill. In a full vessel it is not drawn
        // at all.
        val capillaryBottom = min(top + 20, top + surfaceTop)
        if (capillaryBottom > capillaryTop) {
            graphics.m_280509_(
                left + 8, capillaryTop,
                left + 9, capillaryBottom,
                HUD_GOLD_CAPILLARY,
            )
        }
    }

    /** Reserve flasks in a single column just left of the gauge. */
    private fun drawReserve(
        graphics: GuiGraphics,
        infuser: ItemStack,
        tier: InfuserTier,
        left: Int,
        top: Int,
    ) {
        val units = InfuserData.reserveUnits(infuser)
        val pipX = left - GAP - 2
        // Baseline: the bottom pip sits one pitch above the frame's foot.
        val baseline = top + FRAME_HEIGHT - PIP_PITCH
        // With no reserve, a single empty pip still marks the column.
        if (units <= 0) {
            graphics.m_280163_(ATLAS, pipX, baseline, PIP_EMPTY_U, PIP_V, PIP_SIZE, PIP_SIZE, ATLAS_WIDTH, ATLAS_HEIGHT)
            return
        }
        val u = if (tier == InfuserTier.CRYSTALLIZED) PIP_GOLD_U else PIP_BRASS_U
        // At most 10 pips. With a pitch of 4, the top pip sits 36 px above the baseline, still
        // inside the frame's 48 px height.
        for (i in 0 until units.coerceAtMost(PIP_MAX)) {
            graphics.m_280163_(ATLAS, pipX, baseline - i * PIP_PITCH, u, PIP_V, PIP_SIZE, PIP_SIZE, ATLAS_WIDTH, ATLAS_HEIGHT)
        }
    }
}
