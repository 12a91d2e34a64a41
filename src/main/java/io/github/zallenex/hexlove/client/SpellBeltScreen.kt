/*
 * Draws the spell belt container screen: the background texture, then decorations for the first
 * eight menu slots based on whether each holds a stack and what colour its spell gives. Each
 * occupied cradle gets a breathing aura and a pixel pulse that runs along a rasterised route to a
 * buckle crystal, whose colour cycles through the colours of all occupied cradles. Animation time
 * is the level's game time plus the partial tick, or a local tick counter when there is no level.
 * After the normal render, hover brackets are drawn above the slot items, and an extra tooltip
 * appears for empty cradles. Colours are packed RGB ints, and withAlpha adds alpha only at draw
 * time.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.menu.SpellBeltMenu
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.spell.Spell
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

class SpellBeltScreen(
    menu: SpellBeltMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<SpellBeltMenu>(menu, inventory, title) {
    /**
     * Advanced once per containerTick. It is the animation clock when no level is loaded, and the
     * crown bob always uses it.
     */
    private var screenTicks = 0

    init {
        // The image size equals the texture size, so the blit in renderBg maps the texture one to
        // one.
        imageWidth = TEXTURE_WIDTH
        imageHeight = TEXTURE_HEIGHT
        inventoryLabelX = 47
        inventoryLabelY = imageHeight - 100
        titleLabelX = 0
        titleLabelY = 0
    }

    override fun containerTick() {
        super.containerTick()
        screenTicks += 1
    }

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        graphics.blit(GUI_TEXTURE, leftPos, topPos, 0f, 0f, imageWidth, imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT)
        val animationTicks = minecraft?.level?.gameTime?.toDouble() ?: screenTicks.toDouble()
        drawStoredMagic(graphics, animationTicks + partialTick.toDouble())
    }

    /**
     * Returns Unit so the default title and inventory labels are never drawn.
     */
    override fun renderLabels(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit

    /**
     * Order matters: super draws the background, slots and items; brackets come after the items,
     * and tooltips come last so they cover everything.
     */
    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackground(graphics)
        super.render(graphics, mouseX, mouseY, partialTick)
        drawHoverBrackets(graphics)
        renderTooltip(graphics, mouseX, mouseY)
        drawEmptyCradleTooltip(graphics, mouseX, mouseY)
    }

    private fun drawStoredMagic(graphics: GuiGraphics, ticks: Double) {
        val presentColours = ArrayList<Int>(8)

        // Assumes menu slots 0..7 are the spell cradles, in the same order as
        // SPELL_SLOT_POSITIONS.
        for (slot in 0 until 8) {
            val (cradleX, cradleY) = SpellBeltMenu.SPELL_SLOT_POSITIONS[slot]
            val stack = menu.slots[slot].item
            val colour = spellColour(stack)

            if (colour == null) {
                drawGhostJar(graphics, cradleX, cradleY)
            } else {
                presentColours.add(colour)
                drawOccupiedCradle(graphics, cradleX, cradleY, colour, ticks, slot)
                drawConduitPulse(graphics, slot, colour, ticks)
            }
        }

        drawBuckleCrystal(graphics, presentColours, ticks)
    }

    private fun drawGhostJar(graphics: GuiGraphics, slotX: Int, slotY: Int) {
        val left = leftPos + slotX
        val top = topPos + slotY
        val outline = withAlpha(GHOST_GLASS, 36)
        val glint = withAlpha(GHOST_GLASS, 58)

        graphics.fill(left + 6, top + 3, left + 10, top + 5, outline)
        graphics.fill(left + 4, top + 5, left + 12, top + 6, outline)
        graphics.fill(left + 3, top + 6, left + 4, top + 13, outline)
        graphics.fill(left + 12, top + 6, left + 13, top + 13, outline)
        graphics.fill(left + 4, top + 13, left + 12, top + 14, outline)
        graphics.fill(left + 5, top + 7, left + 6, top + 11, glint)
    }

    private fun drawOccupiedCradle(
        graphics: GuiGraphics,
        slotX: Int,
        slotY: Int,
        colour: Int,
        ticks: Double,
        slot: Int,
    ) {
        val left = leftPos + slotX
        val top = topPos + slotY
        // breath runs from 0 to 1. The slot * 0.91 phase offset keeps cradles from pulsing in
        // unison. Aura alpha runs from 30 to 65, and the ivory mix from 0.32 to 0.50.
        val breath = (sin(ticks * 0.16 + slot * 0.91) + 1.0) * 0.5
        val aura = withAlpha(colour, (30 + breath * 35).roundToInt())
        val bright = mixRgb(colour, IVORY, 0.32 + breath * 0.18)
        graphics.fill(left - 3, top - 3, left + 3, top - 2, aura)
        graphics.fill(left + 13, top - 3, left + 19, top - 2, aura)
        graphics.fill(left - 3, top + 17, left + 3, top + 18, aura)
        graphics.fill(left + 13, top + 17, left + 19, top + 18, aura)
        graphics.fill(left - 4, top + 6, left - 3, top + 12, withAlpha(colour, 105))
        graphics.fill(left + 19, top + 6, left + 20, top + 12, withAlpha(colour, 88))

        // Integer division, then and 1, flips the crown pixel by one row every 7 ticks. For
        // example, screenTicks 10 and slot 1 give 13 / 7 = 1, so crownY = top - 7.
        val crownY = top - 8 + ((screenTicks + slot * 3) / 7 and 1)
        graphics.fill(left + 8, crownY, left + 9, crownY + 1, bright)
    }

    private fun drawConduitPulse(graphics: GuiGraphics, slot: Int, colour: Int, ticks: Double) {
        val route = conduitPoints(slot)
        if (route.isEmpty()) return

        // The head moves about 1.35 route points per tick, and slot * 9 staggers the slots.
        // floorMod keeps the index in range even for negative values.
        val head = Math.floorMod((ticks * 1.35).toInt() + slot * 9, route.size)
        // Draws the head plus 9 trailing points, wrapping from the route start back to its end.
        // Alpha falls from 175 by 14 per step, down to 49 at the last tail.
        for (tail in 0 until 10) {
            val point = route[Math.floorMod(head - tail, route.size)]
            val alpha = (175 - tail * 14).coerceAtLeast(28)
            // Only the two leading points are brightened towards ivory.
            val w = if (tail < 2) mixRgb(colour, IVORY, 0.46) else colour
            graphics.fill(
                leftPos + point.first,
                topPos + point.second,
                leftPos + point.first + 1,
                topPos + point.second + 1,
                withAlpha(w, alpha),
            )
        }
    }

    // Route from below the cradle down to an elbow, sideways towards the centre, then to the buckle.
    private fun conduitPoints(slot: Int): List<Pair<Int, Int>> {
        val (cradleX, cradleY) = SpellBeltMenu.SPELL_SLOT_POSITIONS[slot]
        val mouth = cradleX + 8 to cradleY + 22
        // Slots 3 and 4 are the centre (0), and slots 0 and 7 are the farthest (3). bracketY
        // therefore ranges from 91 to 97, so the outer conduits turn lower.
        val distanceFromCentre = minOf(abs(slot - 3), abs(slot - 4))
        val bracketY = 91 + distanceFromCentre * 2
        // The shoulder steps 6 px inward: right for slots 0 to 3, left for slots 4 to 7.
        val shoulderX = mouth.first + if (slot < 4) 6 else -6

        return joinSegments(
            mouth,
            mouth.first to bracketY,
            shoulderX to bracketY,
            BUCKLE_CONDUIT_TARGET,
        )
    }

    /**
     * Chains rasterLine segments between consecutive anchors. It drops the previous segment's last
     * point so shared corners appear once and the pulse does not stall there.
     */
    private fun joinSegments(vararg anchors: Pair<Int, Int>): List<Pair<Int, Int>> {
        val route = ArrayList<Pair<Int, Int>>()
        for (i in 0 until anchors.lastIndex) {
            val segment = rasterLine(anchors[i], anchors[i + 1])
            if (route.isNotEmpty() && segment.isNotEmpty()) {
                route.removeAt(route.lastIndex)
            }
            route.addAll(segment)
        }
        return route
    }

    // Bresenham line between two points, both ends included.
    private fun rasterLine(start: Pair<Int, Int>, end: Pair<Int, Int>): List<Pair<Int, Int>> {
        var x = start.first
        var y = start.second
        val dx = abs(end.first - start.first)
        val sx = if (start.first < end.first) 1 else -1
        val dy = -abs(end.second - start.second)
        val sy = if (start.second < end.second) 1 else -1
        // error tracks both axes at once. When both tests pass, the step is diagonal. For (0,0) to
        // (2,1): dx = 2, dy = -1, error = 1, giving (0,0), (1,1), (2,1).
        var error = dx + dy
        // The capacity is the length of the longer axis plus one, which is exactly the number of
        // points produced.
        val result = ArrayList<Pair<Int, Int>>(max(dx, -dy) + 1)

        while (true) {
            result.add(x to y)
            if (x == end.first && y == end.second) return result
            val doubled = error * 2
            if (doubled >= dy) {
                error += dy
                x += sx
            }
            if (doubled <= dx) {
                error += dx
                y += sy
            }
        }
    }

    private fun drawBuckleCrystal(
        graphics: GuiGraphics,
        presentColours: List<Int>,
        ticks: Double,
    ) {
        val colour = cyclingColour(presentColours, ticks)
        val breath = (sin(ticks * 0.115) + 1.0) * 0.5
        val dark = mixRgb(colour, 0x120B18, 0.48)
        val light = mixRgb(colour, IVORY, 0.42 + breath * 0.18)
        val centreX = leftPos + 128
        val topY = topPos + 78
        // Row half-widths form a 14-row gem, widest at rows 3 and 4 (21 px).
        val halfWidths = intArrayOf(4, 7, 9, 10, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1)

        for (row in halfWidths.indices) {
            val halfWidth = halfWidths[row]
            val y = topY + row
            // Rows 0, 4, 8 and 12 are light, rows 9, 10, 11 and 13 are dark, and the rest use the
            // base colour.
            val w = when {
                row % 4 == 0 -> light
                row > 8 -> dark
                else -> colour
            }
            // The right edge is + 1 so each row is symmetric about the centreX column, 2 *
            // halfWidth + 1 wide.
            graphics.fill(centreX - halfWidth, y, centreX + halfWidth + 1, y + 1, withAlpha(w, 155))
        }

        graphics.fill(centreX, topY + 2, centreX + 1, topY + 12, withAlpha(light, 220))
        graphics.fill(centreX - 5, topY + 2, centreX - 3, topY + 4, withAlpha(IVORY, 150))
        graphics.fill(centreX + 5, topY + 2, centreX + 7, topY + 4, withAlpha(dark, 180))
    }

    /**
     * Holds each colour for COLOUR_CYCLE_TICKS while easing into the next. For example, ticks 75
     * with three colours gives position 2.5, index 2, next 0, and blend smoothstep(0.5) = 0.5,
     * which is halfway between the third and first colours.
     */
    private fun cyclingColour(presentColours: List<Int>, ticks: Double): Int {
        if (presentColours.isEmpty()) return AMETHYST
        if (presentColours.size == 1) return presentColours[0]

        val position = ticks / COLOUR_CYCLE_TICKS
        val index = Math.floorMod(floor(position).toInt(), presentColours.size)
        val next = (index + 1) % presentColours.size
        val blend = smoothstep(position - floor(position))
        return mixRgb(presentColours[index], presentColours[next], blend)
    }

    private fun drawHoverBrackets(graphics: GuiGraphics) {
        val hovered = hoveredSlot ?: return
        // indexOf finds the hovered slot object, so player inventory slots give indices of 8 or
        // more and are skipped.
        val slot = menu.slots.indexOf(hovered)
        if (slot !in 0 until 8) return

        val (cradleX, cradleY) = SpellBeltMenu.SPELL_SLOT_POSITIONS[slot]
        val stack = hovered.item
        // Forces full alpha. BRASS is used only when spellColour returns null, that is, for an
        // empty cradle.
        val colour = 0xFF000000.toInt() or (spellColour(stack) ?: BRASS)
        val left = leftPos + cradleX
        val top = topPos + cradleY

        graphics.pose().pushPose()
        // Moves the brackets forward in depth so they draw over the slot items that super.render
        // already drew.
        graphics.pose().translate(0.0, 0.0, 400.0)

        // Each corner is an L of a 7 px horizontal bar and a 7 px vertical bar, 3 px outside the
        // 16 px slot.
        graphics.fill(left - 3, top - 3, left + 4, top - 2, colour)
        graphics.fill(left - 3, top - 3, left - 2, top + 4, colour)
        graphics.fill(left + 12, top - 3, left + 19, top - 2, colour)
        graphics.fill(left + 18, top - 3, left + 19, top + 4, colour)

        graphics.fill(left - 3, top + 17, left + 4, top + 18, colour)
        graphics.fill(left - 3, top + 12, left - 2, top + 18, colour)
        graphics.fill(left + 12, top + 17, left + 19, top + 18, colour)
        graphics.fill(left + 18, top + 12, left + 19, top + 18, colour)

        graphics.pose().popPose()
    }

    private fun drawEmptyCradleTooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        val hovered = hoveredSlot ?: return
        val slot = menu.slots.indexOf(hovered)
        // Occupied cradles are left to the item tooltip from renderTooltip. This only covers empty
        // ones.
        if (slot !in 0 until 8 || hovered.hasItem()) return

        graphics.renderTooltip(
            font,
            Component.translatable("screen.hexlove.spell_belt.empty_slot"),
            mouseX,
            mouseY,
        )
    }

    /**
     * Returns null for an empty stack, AMETHYST when Spell.of yields nothing, and otherwise the
     * SoulThreadColours.filament result for the spell core's donor and integrity.
     */
    private fun spellColour(stack: ItemStack): Int? {
        if (stack.isEmpty) return null
        val spell = Spell.of(stack) ?: return AMETHYST
        return SoulThreadColours.filament(spell.core.donor, spell.core.integrity)
    }

    /**
     * Ease curve on 0..1: it keeps 0 and 1 fixed, maps 0.5 to 0.5, and flattens the start and end
     * of each blend.
     */
    private fun smoothstep(value: Double): Double = value * value * (3.0 - 2.0 * value)

    /**
     * Mixes only the RGB channels, and the result has zero alpha. For example, mixing 0x000000 and
     * 0xFFFFFF at 0.5 rounds 127.5 up to 128 per channel, giving 0x808080.
     */
    private fun mixRgb(from: Int, to: Int, amount: Double): Int =
        mixChannel(from, to, amount, 16) or
            mixChannel(from, to, amount, 8) or
            mixChannel(from, to, amount, 0)

    /**
     * Replaces any existing alpha. An alpha outside 0..255 is clamped, not wrapped.
     */
    private fun withAlpha(colour: Int, alpha: Int): Int =
        (colour and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)

    private fun mixChannel(from: Int, to: Int, amount: Double, shift: Int): Int {
        val start = from ushr shift and 0xFF
        val end = to ushr shift and 0xFF
        // The clamp keeps each channel within 8 bits, so one channel cannot spill into its
        // neighbour.
        return (start + (end - start) * amount).roundToInt().coerceIn(0, 255) shl shift
    }

    private companion object {
        val GUI_TEXTURE = Hexlove.id("textures/gui/spell_belt.png")
        const val TEXTURE_WIDTH = 256
        const val TEXTURE_HEIGHT = 218
        /**
         * Texture coordinates inside the crystal, whose rows span y 78 to 91 around column 128.
         */
        val BUCKLE_CONDUIT_TARGET = 128 to 89
        /**
         * Number of ticks spent on each colour in the buckle cycle.
         */
        const val COLOUR_CYCLE_TICKS = 30.0
        const val AMETHYST = 0xA45AC8
        const val BRASS = 0xC49348
        const val IVORY = 0xF0E8DA
        const val GHOST_GLASS = 0xA9A1B3
    }
}
