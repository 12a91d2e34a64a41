package io.github.zallenex.hexlove.client.vivisector

import io.github.zallenex.hexlove.soul.NodeTouch
import io.github.zallenex.hexlove.soul.TouchShape
import net.minecraft.client.gui.GuiGraphics
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * The Vivisector's rope-lattice, drawn entirely in code: a backdrop wash, cords between the
 * nodes, the nodes themselves, a hover preview of the cells a touch shape reaches, and short
 * fading pulses started through [pulse].
 */
class NodeField(
    val panelX: Int,
    val panelY: Int,
    val panelWidth: Int,
    val panelHeight: Int,
) {

    private val pulses = ArrayList<Pulse>()

    /** Hit-test the lattice grid. Returns local cell coords or null. */
    fun cellAt(mouseX: Double, mouseY: Double, gridSize: Int): Pair<Int, Int>? {
        // Guards the division in cellSize; a grid with no cells has nothing to hit.
        if (gridSize < 1) return null
        val cell = cellSize(gridSize)
        val startX = cellStartX(gridSize, cell)
        val startY = cellStartY(gridSize, cell)
        val relX = mouseX - startX
        val relY = mouseY - startY
        val grid = cell - 1
        for (cy in 0 until gridSize) for (cx in 0 until gridSize) {
            val left = cx * cell
            val top = cy * cell
            // Each cell claims the pixels from left to left + cell - 1 inclusive, so neighbouring
            // cells never share a boundary pixel.
            if (relX in left.toDouble()..(left + grid).toDouble() &&
                relY in top.toDouble()..(top + grid).toDouble()
            ) return cx to cy
        }
        return null
    }

    /**
     * Starts a pulse on every cell [NodeTouch.cellsTouched] reaches from ([cx], [cy]), skipping
     * jammed cells. The pulse on the touched cell itself is marked as primary. Only the newest
     * [MAX_PULSES] pulses are kept.
     */
    fun pulse(cx: Int, cy: Int, touchShape: TouchShape, gridSize: Int, jammedBits: Long, seed: Long, nowTicks: Double) {
        val touched = NodeTouch.cellsTouched(touchShape, cx, cy, gridSize, seed)
        touched.forEach { idx ->
            if (idx and jammedBits == 0L) {
                // Each entry is a single-bit mask, and its bit position is read row-major with
                // seven cells per row; bit 16, for example, gives cell (2, 2).
                val i = idx.countTrailingZeroBits()
                pulses.add(Pulse(i % 7, i / 7, nowTicks, i % 7 == cx && i / 7 == cy))
            }
        }
        // Drops the oldest entries from the front, so with 45 pulses the first 5 are removed and
        // the newest 40 stay.
        if (pulses.size > MAX_PULSES) pulses.subList(0, pulses.size - MAX_PULSES).clear()
    }

    fun render(
        graphics: GuiGraphics,
        gridSize: Int,
        gridBits: Long,
        jammedBits: Long,
        touchShape: TouchShape,
        hoverCell: Pair<Int, Int>?,
        seed: Long,
        ticks: Double,
    ) {
        val cell = cellSize(gridSize)
        val startX = cellStartX(gridSize, cell)
        val startY = cellStartY(gridSize, cell)

        // A faint Vivisector backdrop behind the field.
        val pulse = (sin(ticks * 0.06) + 1.0) * 0.5
        graphics.m_280509_(
            panelX + 3, panelY + 3, panelX + panelWidth - 3, panelY + panelHeight - 3,
            withAlpha(HALO, 18 + (pulse * 18).toInt()),
        )

        // The rope-lattice of vines.
        drawVines(graphics, gridSize, cell, startX, startY, gridBits, jammedBits, ticks)

        // These are single-bit masks compared against cellIndex below. The set is empty when
        // nothing is hovered.
        val hoverTouch = hoverCell?.let { (hx, hy) ->
            NodeTouch.cellsTouched(touchShape, hx, hy, gridSize, seed)
        }.orEmpty()

        // Nodes.
        for (cy in 0 until gridSize) for (cx in 0 until gridSize) {
            val px = startX + cx * cell
            val py = startY + cy * cell
            val idx = NodeTouch.cellIndex(cx, cy)
            val taut = (gridBits and idx) != 0L
            val jammed = (jammedBits and idx) != 0L
            val touched = idx in hoverTouch

            // Jammed cells get no preview, just as pulse skips them.
            if (touched && !jammed) {
                // The ink is drawn one pixel inside the halo, so the halo shows only as a 1-px
                // border around the translucent ink.
                graphics.m_280509_(px - 2, py - 2, px + cell + 1, py + cell + 1, PREVIEW_HALO)
                graphics.m_280509_(px - 1, py - 1, px + cell, py + cell, PREVIEW_INK)
            }
            // Offsetting the phase by (cx + cy) keeps the gleams on different diagonals from
            // pulsing together.
            drawNode(graphics, cx, cy, px, py, cell, taut, jammed, ticks + (cx + cy) * 0.7)
        }

        // Energy pulses — a bright lash that fades, sparking slightly as it ebbs.
        val live = ArrayList<Pulse>(pulses.size)
        for (p in pulses) {
            val age = ticks - p.startTick
            // A pulse whose start lies after ticks is dropped too, not held back. Skipping
            // live.add is what removes a pulse from the list.
            if (age < 0 || age > PULSE_LIFETIME) continue
            val t = (age / PULSE_LIFETIME).coerceIn(0.0, 1.0)
            // Quadratic fall-off. Halfway through, at age 7 of 14, t is 0.5 and fade is 0.25, so
            // the ring alpha is 55.
            val fade = (1.0 - t) * (1.0 - t) // ease-out
            val px = startX + p.cx * cell
            val py = startY + p.cy * cell
            val grid = cell - 2

            // Outward ring, expanding and fading out.
            val ringAlpha = (fade * 220).toInt().coerceIn(0, 255)
            if (ringAlpha > 0) {
                val c = withAlpha(PULSE_GLOW, ringAlpha)
                // The ring widens by up to 4 px on each side, reaching 4 at t = 1.
                val grow = (t * 4.0).toInt()
                graphics.m_280509_(px - 2 - grow, py - 2 - grow, px + grid + 2 + grow, py + grid + 2 + grow, c)
            }
            // A handful of cheap sparks leaping away from the node.
            val spread = t * 6.0
            val sparkAlpha = (fade * 255).toInt().coerceIn(0, 255)
            // At t = 0 the spread is zero, so the sparks would all sit on the centre; they are
            // skipped until they have moved.
            if (sparkAlpha > 0 && spread > 0) {
                val spark = withAlpha(PULSE_SPARK, sparkAlpha)
                val centreX = px + grid / 2
                val centreY = py + grid / 2
                for (i in 0 until 6) {
                    // The per-cell angle offset keeps the sparks of neighbouring pulses from
                    // lining up.
                    val ang = (2 * Math.PI * i) / 6.0 + (p.cx * 0.7 + p.cy * 1.3)
                    val sx = (centreX + cos(ang) * spread).toInt()
                    val sy = (centreY + sin(ang) * spread).toInt()
                    graphics.m_280509_(sx, sy, sx + 1, sy + 1, spark)
                }
            }
            // The hot core at the primary cell, early in the pulse.
            if (p.primary && t < 0.35) {
                val coreAlpha = (fade * 255).toInt().coerceIn(0, 255)
                val core = withAlpha(PULSE_CENTRE, coreAlpha)
                val centreX = px + grid / 2
                val centreY = py + grid / 2
                graphics.m_280509_(centreX - 1, centreY - 1, centreX + 2, centreY + 2, core)
            }
            live.add(p)
        }
        // This rebuild is the only place expired pulses are removed. Render therefore changes
        // state and should run once per frame.
        pulses.clear()
        pulses.addAll(live)
    }

    private fun drawNode(
        g: GuiGraphics,
        cx: Int,
        cy: Int,
        px: Int,
        py: Int,
        cell: Int,
        taut: Boolean,
        jammed: Boolean,
        now: Double,
    ) {
        val centreX = px + cell / 2
        val centreY = py + cell / 2
        if (jammed) {
            // A deadened stud: faint grey ring, X through it.
            g.m_280509_(centreX - 4, centreY - 4, centreX + 4, centreY + 4, NODE_RIM_JAMMED)
            g.m_280509_(centreX - 3, centreY - 3, centreX + 3, centreY + 3, NODE_JAMMED)
            // Four pixels per diagonal, from -2 to +1, form the X.
            for (i in -2..1) {
                g.m_280509_(centreX + i, centreY + i, centreX + i + 1, centreY + i + 1, NODE_JAMMED_STUD)
                g.m_280509_(centreX + i, centreY - i, centreX + i + 1, centreY - i + 1, NODE_JAMMED_STUD)
            }
            return
        }
        val cord = if (taut) NODE_TAUT else NODE_LOOSE
        val rim = if (taut) NODE_RIM_TAUT else NODE_RIM_LOOSE

        // Rim — two crossed 3-px bars.
        g.m_280509_(centreX - 3, centreY - 1, centreX + 4, centreY + 2, rim)
        g.m_280509_(centreX - 1, centreY - 3, centreX + 2, centreY + 4, rim)
        g.m_280509_(centreX - 2, centreY - 2, centreX + 3, centreY + 3, cord)
        // Brass core.
        g.m_280509_(centreX - 1, centreY - 1, centreX + 2, centreY + 2, NODE_BRASS)
        // A small bevel highlight so the stud reads as metal under light.
        g.m_280509_(centreX - 1, centreY - 2, centreX + 1, centreY - 1, NODE_BEVEL_TAUT)

        // Taut nodes carry a faint gleam pulsing slowly.
        if (taut) {
            val pulseIn = (sin(now * 0.12) + 1.0) * 0.5
            // Alpha stays between 105 and 195.
            val a = (105 + pulseIn * 90).toInt().coerceIn(0, 255)
            // This picks amethyst where cx*3 + cy*5 is a multiple of 4, for example (0,0), (1,1)
            // and (2,2). Every other taut node gets the pale sparkle.
            val gleam = (if ((cx * 3 + cy * 5) % 4 == 0) NODE_AMETHYST else NODE_SPARKLE)
            g.m_280509_(centreX, centreY, centreX + 1, centreY + 1, withAlpha(gleam, a))
        }
    }

    /**
     * The rope lattice. Neighbour cords are lit only between two taut, unjammed nodes; otherwise
     * they are drawn dormant. Outer margin strands on all four sides give the field a frame.
     */
    private fun drawVines(
        g: GuiGraphics,
        dim: Int,
        cell: Int,
        startX: Int,
        startY: Int,
        tauntBits: Long,
        ghostBits: Long,
        now: Double,
    ) {
        val half = cell / 2
        val leftEdge = panelX + 5
        val rightEdge = panelX + panelWidth - 5
        val topEdge = panelY + 5
        val bottomEdge = panelY + panelHeight - 5

        g.m_286007_ {
            for (cy in 0 until dim) for (cx in 0 until dim) {
                val idx = NodeTouch.cellIndex(cx, cy)
                // A jammed node counts as not taut even when its bit is set in tauntBits.
                val taut = (tauntBits and idx) != 0L && (ghostBits and idx) == 0L
                val centreX = startX + cx * cell + half
                val centreY = startY + cy * cell + half

                // Outer frame: a strand from each edge node to the panel margin, lit when the node is taut.
                if (cx == 0) drawHorizontalCord(g, leftEdge, centreX, centreY, taut, cx + cy)
                if (cx == dim - 1) drawHorizontalCord(g, centreX, rightEdge, centreY, taut, cx + cy)
                if (cy == 0) drawVerticalCord(g, topEdge, centreY, centreX, taut, cx + cy)
                if (cy == dim - 1) drawVerticalCord(g, centreY, bottomEdge, centreX, taut, cx + cy)

                // Each cord is drawn only from its left or upper node, so no cord is painted
                // twice.
                if (cx + 1 < dim) {
                    val rightIdx = NodeTouch.cellIndex(cx + 1, cy)
                    val rightTaut = (tauntBits and rightIdx) != 0L && (ghostBits and rightIdx) == 0L
                    drawHorizontalCord(
                        g, centreX, centreX + cell, centreY,
                        active = taut && rightTaut, offset = cx + cy,
                    )
                }
                if (cy + 1 < dim) {
                    val downIdx = NodeTouch.cellIndex(cx, cy + 1)
                    val downTaut = (tauntBits and downIdx) != 0L && (ghostBits and downIdx) == 0L
                    drawVerticalCord(
                        g, centreY, centreY + cell, centreX,
                        active = taut && downTaut, offset = cx + cy,
                    )
                }
            }
        }
    }

    /**
     * One horizontal strand: a 3-px dark under-edge with a 1-px cord on top. Active cords get an
     * alternating-colour braid and, on some cords, a knot bead; inactive cords render in a muted
     * dormant tone.
     */
    private fun drawHorizontalCord(
        g: GuiGraphics,
        x0: Int,
        x1: Int,
        y: Int,
        active: Boolean,
        offset: Int,
    ) {
        // Returns with nothing drawn when the margin lies at or past the node centre, as happens
        // on a grid wider than the panel.
        if (x1 <= x0) return
        // A 3-px dark under-edge — the rope's shadow.
        g.m_280509_(x0, y - 1, x1, y + 2, VINE_SHADOW)
        val coreColor = if (active) VINE else VINE_DORMANT
        g.m_280509_(x0, y, x1, y + 1, coreColor)
        if (!active) return

        // Twisted-rope braid: a bright slash and a darker wrap alternating along the cord, phased
        // by [offset] so neighbouring cords don't braid in lockstep.
        var tx = x0 + (offset and 1)
        while (tx < x1) {
            g.m_280509_(tx, y - 1, min(tx + 2, x1), y, VINE_LIGHT)
            g.m_280509_(tx + 1, y + 1, min(tx + 3, x1), y + 2, VINE_BINDING)
            tx += 4
        }
        // A knot bead in the middle of every fourth cord.
        if (offset % 4 == 0) {
            g.m_280509_((x0 + x1) / 2, y, (x0 + x1) / 2 + 1, y + 1, VINE_AMETHYST)
        }
    }

    /** Mirror of [drawHorizontalCord] for vertical runs. */
    private fun drawVerticalCord(
        g: GuiGraphics,
        y0: Int,
        y1: Int,
        x: Int,
        active: Boolean,
        offset: Int,
    ) {
        if (y1 <= y0) return
        g.m_280509_(x - 1, y0, x + 2, y1, VINE_SHADOW)
        val coreColor = if (active) VINE else VINE_DORMANT
        g.m_280509_(x, y0, x + 1, y1, coreColor)
        if (!active) return

        var ty = y0 + (offset and 1)
        while (ty < y1) {
            g.m_280509_(x - 1, ty, x, min(ty + 2, y1), VINE_LIGHT)
            g.m_280509_(x + 1, ty + 1, x + 2, min(ty + 3, y1), VINE_BINDING)
            ty += 4
        }
        if (offset % 4 == 1) {
            g.m_280509_(x, (y0 + y1) / 2, x + 1, (y0 + y1) / 2 + 1, VINE_AMETHYST)
        }
    }

    private fun cellSize(dim: Int): Int {
        // This leaves 6 px of margin on each side. For a 100x90 panel and dim 7, stage is 78 and
        // the cell is 11.
        val stage = minOf(panelWidth, panelHeight) - 12
        // With the 6-px floor, cell * dim can exceed the panel. cellStartX/Y then go below
        // panelX/Y and the grid spills evenly past both edges.
        return (stage / dim).coerceAtLeast(6)
    }

    /**
     * Centres the grid. With the 100-wide panel and a cell of 11, the start is panelX + (100 - 77)
     * / 2 = panelX + 11.
     */
    private fun cellStartX(dim: Int, cell: Int) = panelX + (panelWidth - cell * dim) / 2

    private fun cellStartY(dim: Int, cell: Int) = panelY + (panelHeight - cell * dim) / 2

    /**
     * Replaces the alpha byte with a clamped value, so withAlpha(HALO, 30) gives 0x1E4C2527.
     */
    private fun withAlpha(colour: Int, alpha: Int): Int = (colour and 0xFFFFFF) or (alpha.coerceIn(0, 255) shl 24)

    /**
     * An energy pulse. [primary] marks the cell the pulse was triggered on; other pulses sit on
     * the further cells the touch shape reached.
     */
    private data class Pulse(val cx: Int, val cy: Int, val startTick: Double, val primary: Boolean)

    private companion object {
        const val GRID_PADDING = 6

        const val PULSE_LIFETIME = 14.0  // ticks

        const val MAX_PULSES = 40

        // Nodes.
        const val NODE_TAUT = 0xFFC7B8A0.toInt()        // pale, lit cord
        const val NODE_LOOSE = 0xFF342D28.toInt()       // unlit rope, deep warm iron
        const val NODE_JAMMED = 0xFF2B2D2E.toInt()      // dead ash
        const val NODE_RIM_TAUT = 0xFF551B1D.toInt()    // rim on taut stud
        const val NODE_RIM_LOOSE = 0xFF171819.toInt()   // unlit iron frame
        const val NODE_RIM_JAMMED = 0xFF111314.toInt()  // dull steel
        const val NODE_BEVEL_TAUT = 0xFFEEE1CA.toInt()  // metal-lit bevel
        const val NODE_BEVEL_LOOSE = 0xFF49433B.toInt() // faint lit rim
        const val NODE_BEVEL_JAMMED = 0xFF6B6964.toInt()
        const val NODE_BRASS = 0xFF9A692C.toInt()       // shared brass core
        const val NODE_SPARKLE = 0xFFF1E8D8.toInt()     // sparkle on a taut stud
        const val NODE_AMETHYST = 0xFFB66BD1.toInt()    // rare pinhole bloom
        const val NODE_JAMMED_STUD = 0xFF85827B.toInt() // X through a deadened stud

        // Vines — a darker under-edge + light top so cords read as twisted rope with depth.
        const val VINE = 0xFFD2C3A8.toInt()             // active rope
        const val VINE_LIGHT = 0xFFF0E2C9.toInt()       // braid highlight
        const val VINE_DORMANT = 0xFF39342F.toInt()     // unbraided, dormant cord
        const val VINE_BINDING = 0xFF641C21.toInt()     // darker braid wrap
        const val VINE_SHADOW = 0xFF08090A.toInt()      // shadow under each cord
        const val VINE_AMETHYST = 0xFF9855B4.toInt()    // rare knot bead

        // Preview — pale halo + warm ink.
        const val PREVIEW_HALO = 0x409A692C.toInt()     // brass glow
        const val PREVIEW_INK = 0x304C3A24.toInt()      // warm sediment

        // Pulses.
        const val PULSE_GLOW = 0xFFC7B8A0.toInt()       // ring as the wave fans out
        const val PULSE_SPARK = 0xFFE9D7B8.toInt()      // sparks leaping from the node
        const val PULSE_CENTRE = 0xFFC28B42.toInt()     // bright core at the primary cell

        const val HALO = 0xFF4C2527.toInt()             // backdrop wash
    }
}
