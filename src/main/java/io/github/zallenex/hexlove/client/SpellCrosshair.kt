/*
 * Decides from the local player's in-use item whether a loaded spell qualifies for a scope view,
 * and paints that scope as a full-screen overlay. isSniperActive and zoomProgress apply the same
 * gate: the used stack must match the spell cannon, hold a spell that Spell.of can resolve, and
 * carry at least one active mod whose donor is the skeleton id. The boolean turns true at full
 * charge, while the float ramps from 0 to 1 over RAMP_TICKS after it. tryRender checks
 * isSniperActive, then draws backdrop, rims, reticle and brackets in that order inside one block,
 * so each later layer sits on top of the earlier ones.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.Spell
import kotlin.jvm.JvmStatic
import kotlin.math.min
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Player
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

/**
 * Draws a scope overlay while a skeleton-woven spell loaded in the spell cannon is fully charged.
 */
@OnlyIn(Dist.CLIENT)
object SpellCrosshair {

    /**
     * Compared against each active mod's donor; a spell qualifies only if at least one of its mods
     * came from this id.
     */
    private val SKELETON_DONOR = ResourceLocation("minecraft", "skeleton")

    // ── Palette ──────────────────────────────────────────────────────────────
    private const val BORDER = 0xFF000000.toInt()
    /**
     * Colours are ARGB; OPTIC and VIGNETTE carry partial alpha so the world stays visible through
     * the lens, while the other colours are opaque.
     */
    private const val OPTIC = 0x1E0A101A
    private const val VIGNETTE = 0x66050810
    private const val RIM = 0xFF7A8798.toInt()
    private const val RIM_INNER = 0xFF2A3038.toInt()
    private const val RETICLE = 0xFFEFF2F5.toInt()
    private const val RETICLE_DIM = 0xFF9AA3AD.toInt()
    private const val CENTER = 0xFFFF3846.toInt()

    /**
     * Number of ticks past full charge over which zoomProgress climbs from 0 to 1.
     */
    const val RAMP_TICKS = 8
    const val TARGET_FOV = 15.0

    @JvmStatic
    fun isSniperActive(player: Player): Boolean {
        if (!player.m_6117_()) return false
        val stack = player.m_21211_()
        if (!stack.m_150930_(HexloveItems.SPELL_CANNON.value)) return false
        val loaded = SpellData.cannonLoaded(stack)
        val spell = Spell.of(loaded) ?: return false
        if (spell.activeMods().none { it.second.donor == SKELETON_DONOR }) return false
        // The scope turns on only once usedTicks reaches the spell's chargeTicks, so it never
        // shows while the spell is still charging.
        val usedTicks = stack.m_41779_() - player.m_21212_()
        return usedTicks >= spell.chargeTicks
    }

    @JvmStatic
    fun zoomProgress(player: Player): Float {
        if (!player.m_6117_()) return 0.0f
        val stack = player.m_21211_()
        if (!stack.m_150930_(HexloveItems.SPELL_CANNON.value)) return 0.0f
        val loaded = SpellData.cannonLoaded(stack)
        val spell = Spell.of(loaded) ?: return 0.0f
        if (spell.activeMods().none { it.second.donor == SKELETON_DONOR }) return 0.0f

        val usedTicks = stack.m_41779_() - player.m_21212_()
        val over = usedTicks - spell.chargeTicks
        // Example: with chargeTicks 20 and usedTicks 24, over is 4 and 4 / 8 gives 0.5; before
        // full charge over is negative and clamps to 0, and from usedTicks 28 on the result stays
        // at 1.
        return (over.toFloat() / RAMP_TICKS).coerceIn(0.0f, 1.0f)
    }

    fun tryRender(client: Minecraft, graphics: GuiGraphics) {
        val player = client.f_91074_ ?: return
        if (!isSniperActive(player)) return

        val w = graphics.m_280182_()
        val h = graphics.m_280206_()
        // Example: w = 427 gives 412 / 2 + 7 = 213, the middle pixel of a 15-pixel span centred on
        // the screen.
        val cx = (w - 15) / 2 + 7
        val cy = (h - 15) / 2 + 7
        // The scope radius is 38% of the shorter screen side; a height of 240 gives 91.2,
        // truncated to 91.
        val radius = (min(w, h) * 0.38f).toInt()

        graphics.m_286007_ {
            // 1. Backdrop
            drawScopeBackdrop(graphics, cx, cy, radius, w, h)

            // 2. Outer and inner rim
            drawRim(graphics, cx, cy, radius, RIM)
            // The second ring sits three pixels inside the first and is drawn in the darker
            // colour.
            drawRim(graphics, cx, cy, radius - 3, RIM_INNER)

            // 3. Reticle
            drawReticle(graphics, cx, cy, radius)

            // 4. Corner brackets
            drawCornerBrackets(graphics, cx, cy, (radius * 0.75f).toInt())
        }
    }

    /**
     * Builds the lens from one-pixel-high fills: black bands above and below the disk, then for
     * each disk row black on both sides of the circle's chord, the translucent optic across the
     * chord, and vignette over the ring between r and 84% of r.
     */
    private fun drawScopeBackdrop(graphics: GuiGraphics, cx: Int, cy: Int, r: Int, w: Int, h: Int) {
        val r2 = r * r
        val innerR = (r * 0.84f).toInt()
        val inner2 = innerR * innerR

        // 1. Solid black blocks for top and bottom
        graphics.m_280509_(0, 0, w, cy - r, BORDER)
        // Starts at cy + r + 1 so the band begins right below the last disk row without
        // overlapping it.
        graphics.m_280509_(0, cy + r + 1, w, h, BORDER)

        // 2. One horizontal scanline per row of the disk.
        for (y in -r..r) {
            // Half-width of the chord at this row; with r = 91 it is 91 at y = 0 and 0 at y = ±91,
            // so the top and bottom rows are a single pixel.
            val dx = sqrt((r2 - y * y).toDouble()).toInt()
            val row = cy + y

            // Side voids
            graphics.m_280509_(0, row, cx - dx, row + 1, BORDER)
            // The +1 is needed because the chord covers cx - dx through cx + dx inclusive.
            graphics.m_280509_(cx + dx + 1, row, w, row + 1, BORDER)

            // Optic pupil
            graphics.m_280509_(cx - dx, row, cx + dx + 1, row + 1, OPTIC)

            // Vignette outside the inner optical zone
            if (y * y < inner2) {
                // Rows that cross the inner circle get vignette only on the two side segments
                // beyond ix, which leaves the centre clear apart from the optic tint; rows outside
                // it are shaded across the whole chord.
                val ix = sqrt((inner2 - y * y).toDouble()).toInt()
                graphics.m_280509_(cx - dx, row, cx - ix, row + 1, VIGNETTE)
                graphics.m_280509_(cx + ix + 1, row, cx + dx + 1, row + 1, VIGNETTE)
            } else {
                graphics.m_280509_(cx - dx, row, cx + dx + 1, row + 1, VIGNETTE)
            }
        }
    }

    /**
     * Midpoint circle rasterizer for the one-pixel scope rim.
     */
    private fun drawRim(graphics: GuiGraphics, cx: Int, cy: Int, r: Int, color: Int) {
        // A radius below 1 would degenerate to a point, so nothing is drawn.
        if (r < 1) return
        var x = 0
        var y = r
        // Decision term of the midpoint method: while it is negative the next point keeps y,
        // otherwise y steps one pixel inward.
        var d = 3 - 2 * r

        // Walks one octant from (0, r) to the diagonal, and plotOctants mirrors each point into
        // all eight octants.
        while (x <= y) {
            plotOctants(graphics, cx, cy, x, y, color)
            if (d < 0) {
                d += 4 * x + 6
            } else {
                d += 4 * (x - y) + 10
                y--
            }
            x++
        }
    }

    private fun plotOctants(graphics: GuiGraphics, cx: Int, cy: Int, x: Int, y: Int, color: Int) {
        pixel(graphics, cx + x, cy + y, color)
        pixel(graphics, cx - x, cy + y, color)
        pixel(graphics, cx + x, cy - y, color)
        pixel(graphics, cx - x, cy - y, color)
        pixel(graphics, cx + y, cy + x, color)
        pixel(graphics, cx - y, cy + x, color)
        pixel(graphics, cx + y, cy - x, color)
        pixel(graphics, cx - y, cy - x, color)
    }

    private fun drawReticle(graphics: GuiGraphics, cx: Int, cy: Int, r: Int) {
        // The arms reach 55% of the radius; with gap 8, pixels cx - 8 through cx + 8 stay free for
        // the centre mark.
        val arm = (r * 0.55f).toInt()
        val gap = 8

        // Main cross-hairs (split to leave a center gap for precision)
        graphics.m_280509_(cx - arm, cy, cx - gap, cy + 1, RETICLE)
        graphics.m_280509_(cx + gap + 1, cy, cx + arm + 1, cy + 1, RETICLE)
        graphics.m_280509_(cx, cy - arm, cx + 1, cy - gap, RETICLE)
        graphics.m_280509_(cx, cy + gap + 1, cx + 1, cy + arm + 1, RETICLE)

        // Range tick marks along the horizontal axis
        val step = arm / 5
        for (i in 1..5) {
            val dx = i * step
            val tickLen = if (i % 5 == 0) 4 else 2
            graphics.m_280509_(cx - dx, cy + 1, cx - dx + 1, cy + 1 + tickLen, RETICLE_DIM)
            graphics.m_280509_(cx + dx, cy + 1, cx + dx + 1, cy + 1 + tickLen, RETICLE_DIM)
        }

        // Center zeroing mark
        pixel(graphics, cx, cy, CENTER)
        graphics.m_280509_(cx - 2, cy, cx - 1, cy + 1, CENTER)
        graphics.m_280509_(cx + 2, cy, cx + 3, cy + 1, CENTER)
        graphics.m_280509_(cx, cy - 2, cx + 1, cy - 1, CENTER)
        graphics.m_280509_(cx, cy + 2, cx + 1, cy + 3, CENTER)
    }

    private fun drawCornerBrackets(graphics: GuiGraphics, cx: Int, cy: Int, half: Int) {
        // Example: radius 91 gives half 68, and 68 × 0.28 truncates to 19; the arm never drops
        // below 4.
        val arm = (half * 0.28f).toInt().coerceAtLeast(4)
        val c = RETICLE_DIM

        // Each corner gets two strokes of length arm that meet at (cx ± half, cy ± half); the +1
        // terms keep that corner pixel inside the right and bottom strokes.
        graphics.m_280509_(cx - half, cy - half, cx - half + arm, cy - half + 1, c)
        graphics.m_280509_(cx - half, cy - half, cx - half + 1, cy - half + arm, c)
        graphics.m_280509_(cx + half - arm + 1, cy - half, cx + half + 1, cy - half + 1, c)
        graphics.m_280509_(cx + half, cy - half, cx + half + 1, cy - half + arm, c)

        graphics.m_280509_(cx - half, cy + half, cx - half + arm, cy + half + 1, c)
        graphics.m_280509_(cx - half, cy + half - arm + 1, cx - half + 1, cy + half + 1, c)
        graphics.m_280509_(cx + half - arm + 1, cy + half, cx + half + 1, cy + half + 1, c)
        graphics.m_280509_(cx + half, cy + half - arm + 1, cx + half + 1, cy + half + 1, c)
    }

    /**
     * Every single-pixel draw in this object, including each point of the rims and the centre dot,
     * goes through this one-by-one fill.
     */
    private fun pixel(graphics: GuiGraphics, x: Int, y: Int, color: Int) {
        graphics.m_280509_(x, y, x + 1, y + 1, color)
    }
}
