/*
 * Renders an infuser container screen for one of two tiers. It draws a tier texture, then animated
 * overlays built from menu state: flaskPermille, reserveUnits and the f_38839_ slot list. Each
 * m_181908_ call compares flaskPermille with the previous sample; a rise starts an 18-step
 * transfer countdown and records which bays were occupied. The drawing methods read transferTicks
 * and transferSourceMask to animate bays, capillary paths, gauges and falling grains. drawFlask
 * eases shownFill toward the synced fill fraction, and the gauges reuse that value. linePixels and
 * pathPixels turn corner lists into pixel runs that the pulse and bead animations step through.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.item.InfuserTier
import io.github.zallenex.hexlove.menu.InfuserMenu
import kotlin.math.roundToInt
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.player.Inventory

/**
 * All menu data is read through f_97732_ (flaskPermille, reserveUnits, f_38839_), while layout
 * numbers come from InfuserMenu's static helpers keyed by tier.
 */
class InfuserScreen(
    menu: InfuserMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<InfuserMenu>(menu, inventory, title) {
    /**
     * Captured once at construction. It selects the texture, palette, layout coordinates and which
     * branch of every draw method runs.
     */
    private val tier: InfuserTier = menu.tier

    /**
     * -1 is a sentinel for "not yet drawn". drawFlask snaps it to the target on the first frame,
     * and after that it stays in 0..1. drawCentralMechanism checks for the sentinel before using
     * it.
     */
    private var shownFill: Float = -1.0f
    /**
     * -1 means no previous sample, so the first m_181908_ call can never count as a rise, even
     * when the flask already holds something.
     */
    private var lastFlask: Int = -1
    /**
     * Bit i is set when slot i was occupied at the previous m_181908_ call, in the same layout
     * occupiedMask returns.
     */
    private var lastOccupiedMask: Int = 0
    /**
     * Bits of the bays that feed the running transfer animation. It is read only while
     * transferTicks is above zero.
     */
    private var transferSourceMask: Int = 0
    /**
     * Countdown from TRANSFER_DURATION to zero. Any value above zero means the transfer animation
     * is active in every draw method.
     */
    private var transferTicks: Int = 0

    init {
        // Sets layout values from constants and InfuserMenu. f_97728_/f_97729_ later serve as the
        // title position in drawFittedTitle, and f_97730_/f_97731_ as the position of f_169604_ in
        // m_280003_.
        this.f_97726_ = PANEL_WIDTH
        this.f_97727_ = InfuserMenu.guiHeight(this.tier)
        this.f_97730_ = 8
        // Placed 12 above the tier's InfuserMenu.playerY, so the inventory label follows the
        // tier's panel height.
        this.f_97731_ = InfuserMenu.playerY(this.tier) - 12
        this.f_97728_ = 8
        this.f_97729_ = 6
    }

    /**
     * Runs the superclass step first, then does transfer detection. Example: lastFlask 300 and
     * current 450 set transferTicks to 18 and take the source bays from the previous mask. A fall
     * or an unchanged value only lets the countdown run down. A new rise during a countdown
     * restarts it at 18.
     */
    override fun m_181908_() {
        super.m_181908_()
        val currentFlask: Int = this.f_97732_.flaskPermille
        val occupied: Int = occupiedMask()
        // The lastFlask >= 0 guard keeps the initial -1 from turning the first reading into a fake
        // rise.
        if (lastFlask >= 0 && currentFlask > lastFlask) {
            // A rise in the synced flask marks a completed transfer. Animate
            // from the bays that were occupied on the previous tick, falling
            // back to the current ones.
            transferTicks = TRANSFER_DURATION
            // The previous mask is preferred because the bays may already have been emptied by the
            // time the rise arrives. If it was empty, the current occupancy is used instead.
            transferSourceMask = if (lastOccupiedMask != 0) lastOccupiedMask else occupied
        } else if (transferTicks > 0) {
            transferTicks--
        }
        // Both samples must be stored after the comparison. Storing them earlier would compare the
        // value with itself and never detect a rise.
        lastFlask = currentFlask
        lastOccupiedMask = occupied
    }

    /**
     * Builds a bitmask over the first tier.slots entries of f_38839_, setting bit i when that
     * entry's m_6657_ returns true. Example: slots 0 and 2 give 0b101 = 5. getOrNull leaves bits
     * clear when the list is shorter than tier.slots.
     */
    private fun occupiedMask(): Int {
        var mask: Int = 0
        var index: Int = 0
        while (index < this.tier.slots) {
            if (this.f_97732_.f_38839_.getOrNull(index)?.m_6657_() == true) {
                mask = mask or (1 shl index)
            }
            index++
        }
        return mask
    }

    /**
     * Passes the tier texture, the f_97735_/f_97736_ origin, the f_97726_/f_97727_ size and
     * TEXTURE_SIZE twice to m_280163_. It then draws the animated layers on top in a fixed order.
     */
    override fun m_7286_(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        graphics.m_280163_(
            textureFor(this.tier),
            this.f_97735_,
            this.f_97736_,
            0.0f,
            0.0f,
            this.f_97726_,
            this.f_97727_,
            TEXTURE_SIZE,
            TEXTURE_SIZE,
        )
        // Builds a fractional clock from m_46467_ plus partialTick, or partialTick alone when
        // f_96541_ or f_91073_ is null. Example: 1200 + 0.5 gives 1200.5. Every animation shares
        // this value, so all layers advance in step.
        val ticks: Double = (this.f_96541_?.f_91073_?.m_46467_() ?: 0L).toDouble() + partialTick
        drawSlotResponses(graphics, ticks)
        drawCapillaries(graphics, ticks)
        // Runs before drawFlask, so the manometer sees the previous frame's shownFill, or the raw
        // synced fraction on the very first frame.
        drawCentralMechanism(graphics, ticks)
        drawFlask(graphics, ticks)
        // Runs after drawFlask, so shownFill has already been brought into 0..1 for this frame.
        drawAuxiliaryGauges(graphics, ticks)
        drawReserve(graphics, ticks)
    }

    /**
     * Walks InfuserMenu.slotPositions for the tier and decorates a bay only if it is occupied or
     * part of the current transfer source. Empty idle bays get nothing.
     */
    private fun drawSlotResponses(graphics: GuiGraphics, ticks: Double) {
        val positions: Array<Pair<Int, Int>> = InfuserMenu.slotPositions(this.tier)
        var index: Int = 0
        while (index < positions.size) {
            val (relativeX, relativeY) = positions[index]
            val occupied: Boolean = this.f_97732_.f_38839_.getOrNull(index)?.m_6657_() ?: false
            // Tests bit index of transferSourceMask, matching the layout built by occupiedMask.
            val transferring: Boolean = transferTicks > 0 && (transferSourceMask and (1 shl index)) != 0
            if (occupied || transferring) {
                // Toggles every 2 ticks, and adding index staggers neighbours. Example at ticks
                // 10.7: index 0 gives (5+0) and 1 = 1, while index 1 gives 6 and 1 = 0. Adjacent
                // transferring bays therefore blink out of phase.
                val phase: Int = (ticks.toInt() / 2 + index) and 1
                // Transport takes priority over ordinary occupancy: a
                // transferring bay blinks between the transfer colour and the
                // tier contact colour.
                val colour: Int = if (transferring && phase == 0) TRANSFER_CORE
                    else if (this.tier.discounted) CRYSTAL_CONTACT else BRASS_CONTACT
                // Slot positions are relative to the panel, so the f_97735_/f_97736_ origin is
                // added before drawing.
                val x: Int = this.f_97735_ + relativeX
                val y: Int = this.f_97736_ + relativeY
                // Contact bars at the upper-left and lower-right corners.
                graphics.m_280509_(
                    x - 2,
                    y - 2,
                    x + 3,
                    y - 1,
                    colour,
                )
                graphics.m_280509_(
                    x + 13,
                    y + 16,
                    x + 18,
                    y + 17,
                    colour,
                )
                // Side lamp: left of slot 3, right of the others, at a height
                // alternating with the slot index.
                val lampY: Int = if (index % 2 == 0) y + 10 else y + 5
                if (index == 3) {
                    graphics.m_280509_(
                        x - 4,
                        lampY + 1,
                        x - 3,
                        lampY + 3,
                        colour,
                    )
                } else {
                    graphics.m_280509_(
                        x + 19,
                        lampY + 1,
                        x + 20,
                        lampY + 3,
                        colour,
                    )
                }
                // 0, 1 or 2 rows of extra drop for the jaws. Example: index 4 gives 1, so the jaws
                // start at y + 6.
                val portOffset: Int = index % 3

                // Odd slots start the left rail one row lower, at y + 4 instead of y + 3.
                val topOffset: Int = index and 1
                val jawY: Int = y + 5 + portOffset
                // Jaw depth and height vary per slot so neighbouring bays
                // look distinct even when lit at the same moment.
                val leftLobe: Int = when (index) {
                    // Slots 0 and 3 reach 3 pixels left of the slot, and the others 2.
                    0, 3 -> 3
                    else -> 2
                }
                val rightLobe: Int = when (index) {
                    // Slots 1 and 2 reach 3 pixels past x + 16 on the right, and the others 2.
                    1, 2 -> 3
                    else -> 2
                }
                // The side rails are the dimmest layer at alpha 118. The jaws use 176 and the
                // notches 205.
                graphics.m_280509_(
                    x - 3,
                    y + 3 + topOffset,
                    x - 2,
                    y + 13,
                    colour.withAlpha(118),
                )
                graphics.m_280509_(
                    x + 17,
                    y + 3,
                    x + 18,
                    y + 13 - if (index == 3) 1 else 0,
                    colour.withAlpha(118),
                )
                // Jaws on both sides of the slot.
                graphics.m_280509_(
                    x - leftLobe,
                    jawY,
                    x + 1,
                    jawY + 4,
                    colour.withAlpha(176),
                )
                graphics.m_280509_(
                    x + 15,
                    jawY,
                    x + 16 + rightLobe,
                    jawY + 4,
                    colour.withAlpha(176),
                )

                // One to three notches above the slot.
                val notches: Int = 1 + index % 3
                var notch: Int = 0
                while (notch < notches) {
                    graphics.m_280509_(
                        x + 2 + notch * 3,
                        y - 1,
                        x + 3 + notch * 3,
                        y,
                        colour.withAlpha(205),
                    )
                    notch++
                }
            }
            index++
        }
    }

    /**
     * Draws moving pulses only. Bays in the transfer source get their own branch, plus one pulse
     * on the main line. In idle, only the crystallized tier shows a periodic bead. Every
     * coordinate is panel-relative, and drawPathPulse adds the origin.
     */
    private fun drawCapillaries(graphics: GuiGraphics, ticks: Double) {
        // Point where every slot branch joins the main line.
        val verticalEntry = if (this.tier.discounted) 54 to 55 else 57 to 49
        if (transferTicks > 0) {
            var index: Int = 0
            val positions: Array<Pair<Int, Int>> = InfuserMenu.slotPositions(this.tier)
            while (index < positions.size) {
                if ((transferSourceMask and (1 shl index)) != 0) {
                    val (relativeX, relativeY) = positions[index]

                    // Right of the socket -> branch spine -> shared entry.
                    val branch: List<Pair<Int, Int>> = if (this.tier.discounted) {
                        listOf(
                            (relativeX + 19) to (relativeY + 8),
                            54 to (relativeY + 8),
                            verticalEntry,
                        )
                    } else {
                        listOf(
                            (relativeX + 19) to (relativeY + 8),
                            57 to (relativeY + 8),
                            verticalEntry,
                        )
                    }
                    // Branch pulses move at 2.2 pixels per tick. The index * 5 offset keeps pulses
                    // from different bays at different spots. Example: ticks 100, index 2 gives
                    // phase 220 + 10 = 230.
                    drawPathPulse(graphics, branch, (ticks * 2.2).toInt() + index * 5, TRANSFER_CORE)
                }
                index++
            }
            // Main line onward from the shared entry.
            val mainPath: List<Pair<Int, Int>> = if (this.tier.discounted) {
                listOf(54 to 55, 66 to 55, 66 to 44, 72 to 44, 80 to 43, 86 to 47, 100 to 47, 114 to 47, 114 to 76, 119 to 76)
            } else {
                listOf(57 to 49, 69 to 49, 69 to 38, 111 to 38, 111 to 63, 124 to 63)
            }
            // The main line runs slightly faster (2.65 per tick) and uses CRYSTAL_PULSE on the
            // crystallized tier.
            drawPathPulse(graphics, mainPath, (ticks * 2.65).toInt(), if (this.tier.discounted) CRYSTAL_PULSE else TRANSFER_CORE)
        } else if (this.tier.discounted && ticks.toInt() % 42 < 16) {
            // While idle, the crystallized tier periodically sends a slow,
            // glowless bead along the output part of the line.
            drawPathPulse(graphics, listOf(80 to 43, 86 to 47, 100 to 47, 114 to 47, 114 to 76, 119 to 76), (ticks * 0.45).toInt(), CRYSTAL_IDLE, false)
        }
    }

    private fun drawCentralMechanism(graphics: GuiGraphics, ticks: Double) {
        // The crystallized branch draws a pump glow, cracks with beads and clamp rivets. The brass
        // branch draws a needle gauge from the fill.
        if (this.tier.discounted) {
            // A softly breathing glow behind the pump.
            val charging: Double = (Math.sin(ticks * 0.24) + 1.0) * 0.5
            val chargeAlpha: Int = (36 + charging * 72).toInt()
            graphics.m_280509_(
                this.f_97735_ + 82,
                this.f_97736_ + 43,
                this.f_97735_ + 91,
                this.f_97736_ + 54,
                CRYSTAL_PUMP_GLOW.withAlpha(chargeAlpha),
            )

            // Two upper branches meeting at (86,47) and a stem below, drawn
            // as dark cracks.
            val upperLeft: List<Pair<Int, Int>> = linePixels(80, 39, 86, 47)
            val upperRight: List<Pair<Int, Int>> = linePixels(92, 39, 86, 47)
            val stem: List<Pair<Int, Int>> = linePixels(86, 47, 86, 58)
            for (pixel in upperLeft + upperRight + stem) {
                graphics.m_280509_(
                    this.f_97735_ + pixel.first,
                    this.f_97736_ + pixel.second,
                    this.f_97735_ + pixel.first + 1,
                    this.f_97736_ + pixel.second + 1,
                    CRACK_DARK,
                )
            }
            // Beads run down both upper branches together, then down the stem.
            val beadFrame: Int = Math.floorMod((ticks / 2.4).toInt(), 17)
            if (beadFrame < 8) {
                val leftStep: Int = beadFrame * (upperLeft.size - 1) / 7
                val rightStep: Int = beadFrame * (upperRight.size - 1) / 7
                drawCoreBead(graphics, (this.f_97735_ + upperLeft[leftStep].first) to (this.f_97736_ + upperLeft[leftStep].second))
                drawCoreBead(graphics, (this.f_97735_ + upperRight[rightStep].first) to (this.f_97736_ + upperRight[rightStep].second))
            } else {
                // The stem has 12 pixels, so frame 16 gives 8 * 11 / 8 = 11, its last pixel.
                // coerceIn keeps the index in range.
                val stemStep: Int = (beadFrame - 8) * (stem.size - 1) / 8
                val sample: Pair<Int, Int> = stem[stemStep.coerceIn(stem.indices)]
                drawCoreBead(graphics, (this.f_97735_ + sample.first) to (this.f_97736_ + sample.second))
            }

            // Cycle a bright light through the four clamp rivets.
            val guides: List<Pair<Int, Int>> = listOf(73 to 33, 101 to 33, 73 to 61, 101 to 61)
            // Advances one rivet every 5 ticks and wraps after four. The others stay lit at alpha
            // 92.
            val activeClamp: Int = Math.floorMod((ticks / 5.0).toInt(), guides.size)
            var guide: Int = 0
            while (guide < guides.size) {
                val (relativeX, relativeY) = guides[guide]
                val clampColour: Int = if (guide == activeClamp) GOLD_PIP else GOLD_PIP.withAlpha(92)
                graphics.m_280509_(
                    this.f_97735_ + relativeX,
                    this.f_97736_ + relativeY,
                    this.f_97735_ + relativeX + 1,
                    this.f_97736_ + relativeY + 1,
                    clampColour,
                )
                guide++
            }
        } else {
            // Falls back to the synced fraction only while shownFill still holds the -1 sentinel.
            val fill: Float = if (shownFill >= 0.0f) shownFill else (this.f_97732_.flaskPermille.toFloat() / this.tier.capacity).coerceIn(0.0f, 1.0f)
            // Manometer needle from the hub at (88,39) to one of five tip
            // positions chosen by the fill fraction.
            val samples: List<Pair<Int, Int>> = listOf(83 to 41, 84 to 36, 88 to 33, 92 to 36, 93 to 41)
            // Rounds the fill onto five tips. Example: 0.6 * 4 = 2.4 gives index 2, tip (88,33),
            // straight up. Empty gives (83,41) and full gives (93,41).
            val sampleIndex: Int = (fill * (samples.size - 1)).roundToInt().coerceIn(samples.indices)
            val tip: Pair<Int, Int> = samples[sampleIndex]
            for (pixel in linePixels(88, 39, tip.first, tip.second)) {
                graphics.m_280509_(
                    this.f_97735_ + pixel.first,
                    this.f_97736_ + pixel.second,
                    this.f_97735_ + pixel.first + 1,
                    this.f_97736_ + pixel.second + 1,
                    MANOMETER_NEEDLE,
                )
            }
            // Drawn after the needle so the 2x2 hub covers the needle's start pixel at (88,39).
            graphics.m_280509_(
                this.f_97735_ + 87,
                this.f_97736_ + 38,
                this.f_97735_ + 89,
                this.f_97736_ + 40,
                GAUGE_HUB,
            )

            // A blinking block below the gauge while a transfer runs.
            if (transferTicks > 0 && (ticks.toInt() and 1) == 0) {
                graphics.m_280509_(
                    this.f_97735_ + 87,
                    this.f_97736_ + 52,
                    this.f_97735_ + 90,
                    this.f_97736_ + 56,
                    TRANSFER_CORE,
                )
            }
        }
    }

    private fun drawAuxiliaryGauges(graphics: GuiGraphics, ticks: Double) {
        // coerceIn also maps a leftover -1 to 0. In practice drawFlask has already set shownFill
        // by the time this runs.
        val fraction: Float = shownFill.coerceIn(0.0f, 1.0f)
        val transferring: Boolean = transferTicks > 0
        if (this.tier.discounted) {
            // Three pips showing the flask fill; a hot pip travels along them
            // during a transfer.
            val segments: Int = 3
            // Example: fraction 0.5 gives 1.5, which rounds to 2 lit pips.
            val active: Int = (fraction * segments).roundToInt().coerceIn(0, segments)
            // The hot pip steps every 2 ticks across the three pips and replaces their normal
            // colour only while transferring.
            val packet: Int = Math.floorMod((ticks / 2.0).toInt(), segments)
            var segment: Int = 0
            while (segment < segments) {
                val colour: Int = if (transferring && segment == packet) SENSOR_HOT
                    else if (segment < active) SENSOR_CORAL else SENSOR_CORAL.withAlpha(42)
                val x: Int = this.f_97735_ + 80 + segment * 5
                graphics.m_280509_(
                    x,
                    this.f_97736_ + 20,
                    x + 3,
                    this.f_97736_ + 22,
                    colour,
                )
                segment++
            }
            drawVerticalGauge(graphics, ticks, fraction, x = 162, bottom = 83, segments = 10, pitch = 6, activeColour = SENSOR_CORAL, transferring = transferring)
        } else {
            // First lamp: any slot occupied. Second lamp: a transfer is
            // running or the flask holds something.
            val contained: Boolean = occupiedMask() != 0
            val firstColour: Int = if (contained) SENSOR_BRASS else SENSOR_BRASS.withAlpha(40)
            // The transfer state outranks fill. Below 0.02 the flask counts as empty for this
            // lamp.
            val secondColour: Int = if (transferring) SENSOR_HOT else if (fraction > 0.02f) SENSOR_BRASS_LIGHT else SENSOR_BRASS.withAlpha(40)
            graphics.m_280509_(
                this.f_97735_ + 107,
                this.f_97736_ + 25,
                this.f_97735_ + 110,
                this.f_97736_ + 29,
                firstColour,
            )
            graphics.m_280509_(
                this.f_97735_ + 111,
                this.f_97736_ + 25,
                this.f_97735_ + 114,
                this.f_97736_ + 29,
                secondColour,
            )

            drawVerticalGauge(graphics, ticks, fraction, x = 163, bottom = 67, segments = 8, pitch = 5, activeColour = SENSOR_BRASS, transferring = transferring)
        }
    }

    /**
     * Stacks segments upward from bottom: segment 0 is lowest and each next one is pitch pixels
     * higher. Example: crystallized bottom 83, 10 segments, pitch 6 puts the top segment at 29.
     * Brass bottom 67, 8 segments, pitch 5 puts it at 32. Segments are 3 wide and 2 tall, relative
     * to the panel origin.
     */
    private fun drawVerticalGauge(
        graphics: GuiGraphics,
        ticks: Double,
        fraction: Float,
        x: Int,
        bottom: Int,
        segments: Int,
        pitch: Int,
        activeColour: Int,
        transferring: Boolean,
    ) {
        val active: Int = (fraction * segments).roundToInt().coerceIn(0, segments)
        // The packet index grows every 1.8 ticks, so the hot segment climbs and then wraps to the
        // bottom.
        val packet: Int = Math.floorMod((ticks / 1.8).toInt(), segments)
        var segment: Int = 0
        while (segment < segments) {
            val colour: Int = if (transferring && segment == packet) SENSOR_HOT
                else if (segment < active) activeColour else activeColour.withAlpha(32)
            val y: Int = this.f_97736_ + bottom - segment * pitch
            graphics.m_280509_(
                this.f_97735_ + x,
                y,
                this.f_97735_ + x + 3,
                y + 2,
                colour,
            )
            segment++
        }
    }

    /**
     * Rasterizes the path on every call. The head sits at phase, and two tail pixels sit 2 and 4
     * points behind at alpha 255, 185 and 115. floorMod wraps negative or large phases onto the
     * path. Example: 50 points and phase 230 give points 30, 28 and 26.
     */
    private fun drawPathPulse(
        graphics: GuiGraphics,
        corners: List<Pair<Int, Int>>,
        phase: Int,
        colour: Int,
        showHead: Boolean = true,
    ) {
        // A three-pixel pulse travelling along the rasterized path.
        val points: List<Pair<Int, Int>> = pathPixels(corners)
        // floorMod with a zero size would throw, so an empty path draws nothing.
        if (points.isEmpty()) {
            return
        }
        for (index in 0 until 3) {
            val sample: Pair<Int, Int> = points[Math.floorMod(phase - index * 2, points.size)]
            val x: Int = this.f_97735_ + sample.first
            val y: Int = this.f_97736_ + sample.second
            // A faint square bloom around the head, then a fading tail.
            if (showHead && index == 0) {
                // The bloom is drawn before the head pixel, so the head stays fully opaque on top
                // of it.
                graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, colour.withAlpha(58))
            }
            graphics.m_280509_(x, y, x + 1, y + 1, colour.withAlpha(255 - index * 70))
        }
    }

    /**
     * Joins consecutive corners into one pixel list. Fewer than two corners come back unchanged,
     * so a single corner yields a one-point path. Example: (54,55), (66,55), (66,44) give 13
     * pixels, then 12 - 1 = 11, for 24 in total.
     */
    private fun pathPixels(corners: List<Pair<Int, Int>>): List<Pair<Int, Int>> {
        if (corners.size < 2) {
            return corners
        }
        val points: MutableList<Pair<Int, Int>> = ArrayList()
        var corner: Int = 0
        while (corner < corners.lastIndex) {
            val start: Pair<Int, Int> = corners[corner]
            val end: Pair<Int, Int> = corners[corner + 1]
            val segment: List<Pair<Int, Int>> = linePixels(start.first, start.second, end.first, end.second)
            // Later segments skip their first pixel, which repeats the end
            // of the previous segment.
            for (sampleIndex in (if (corner == 0) 0 else 1)..segment.lastIndex) {
                points.add(segment[sampleIndex])
            }
            corner++
        }
        return points
    }

    private fun drawFlask(graphics: GuiGraphics, ticks: Double) {
        // target is flaskPermille divided by tier.capacity, clamped to 0..1, so overfull or
        // negative readings pin at the ends.
        val target: Float = (this.f_97732_.flaskPermille.toFloat() / this.tier.capacity).coerceIn(0.0f, 1.0f)
        // The first draw snaps to the target. Later draws move 18% of the remaining gap per call,
        // so easing speed follows the draw rate. Example: shown 0.2 and target 0.7 give 0.29.
        if (shownFill < 0.0f) {
            shownFill = target
        } else {
            shownFill += (target - shownFill) * LERP
        }
        // Easing never reaches zero exactly. Snapping tiny values makes a drained flask read as
        // empty for the fraction checks in the gauges.
        if (shownFill < 0.0005f) {
            shownFill = 0.0f
        }
        // Flask bounds come from InfuserMenu per tier. They are converted to absolute coordinates
        // here, and the fill helpers use them as given.
        val flaskX: Int = this.f_97735_ + InfuserMenu.flaskX(this.tier)
        val top: Int = this.f_97736_ + InfuserMenu.flaskTop(this.tier)
        val right: Int = flaskX + InfuserMenu.flaskWidth(this.tier)
        val bottom: Int = this.f_97736_ + InfuserMenu.flaskBottom(this.tier)
        if (this.tier.discounted) {
            drawCrystallizedFill(graphics, flaskX, top, right, bottom, ticks)
            drawCrystallizedCore(graphics, flaskX, top, ticks)
        } else {
            drawPowderFill(graphics, flaskX, top, right, bottom, ticks)
        }
        // Reflection and text are drawn last so they lie over the powder on both tiers.
        drawGlassReflection(graphics, flaskX, top, right, bottom, ticks)
        drawGaugeText(graphics)
    }

    /**
     * Brass-tier entry to the shared powder renderer.
     */
    private fun drawPowderFill(graphics: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int, ticks: Double) {
        drawVivisectorPowder(graphics, left, top, right, bottom, ticks, crystallized = false)
    }

    /**
     * Crystallized-tier entry to the shared powder renderer, which switches palette and shape on
     * the flag.
     */
    private fun drawCrystallizedFill(graphics: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int, ticks: Double) {
        drawVivisectorPowder(graphics, left, top, right, bottom, ticks, crystallized = true)
    }

    @Suppress("LongMethod", "CyclomaticComplexMethod", "NestedBlockDepth")
    private fun drawVivisectorPowder(
        graphics: GuiGraphics,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        ticks: Double,
        crystallized: Boolean,
    ) {
        // capacity is the flask height in pixels. Example: top 20, bottom 80 and shownFill 0.5
        // give 30 fill pixels and a surface at row 50.
        val capacity: Int = bottom - top
        val fillPixels: Int = (capacity * shownFill).roundToInt().coerceIn(0, capacity)
        if (fillPixels <= 0) {
            return
        }
        val surface: Int = bottom - fillPixels

        // Tier palette, from the darkest shade to the brightest spark.
        val darkShadow: Int = if (crystallized) CRYSTAL_POWDER_DARK else POWDER_DARK
        val shelfShade: Int = if (crystallized) CRYSTAL_POWDER_PLATE else POWDER_PLATE
        val mainMass: Int = if (crystallized) CRYSTAL_POWDER else POWDER
        val stochasticShade: Int = if (crystallized) CRYSTAL_POWDER_MID else POWDER_MID
        val brightEdge: Int = if (crystallized) CRYSTAL_POWDER_EDGE else POWDER_SURFACE
        val mote: Int = if (crystallized) CRYSTAL_POWDER_MOTE else POWDER_AMETHYST
        val glint: Int = if (crystallized) CRYSTAL_POWDER_GLINT else POWDER_GLINT
        val spark: Int = if (crystallized) CRYSTAL_POWDER_SPARK else POWDER_SPARK

        // Horizontal inset of the flask interior at row y: the crystallized
        // vessel narrows over ten rows at both ends, the brass one over three.
        fun inset(y: Int): Int = when {
            crystallized && (y - top < 6 || bottom - y <= 6) -> 2
            crystallized && (y - top < 10 || bottom - y <= 10) -> 1
            crystallized -> 0
            y - top <= 2 -> (3 - (y - top)).coerceAtLeast(0)
            bottom - y <= 2 -> (3 - (bottom - y)).coerceAtLeast(0)
            else -> 0
        }
        // The flat bed starts two rows below the surface, capped so at least one row is drawn. The
        // heap columns below fill the rows above it.
        val bedTop: Int = (surface + 2).coerceAtMost(bottom - 1)
        for (y in bedTop until bottom) {
            val visibleLeft: Int = left + inset(y)
            val visibleRight: Int = right - inset(y)
            if (visibleLeft < visibleRight) {
                // Each bed row is dark across its width and then overdrawn with mainMass one pixel
                // in from each side, leaving a dark rim. Rows 2 pixels wide or less keep only the
                // dark layer.
                graphics.m_280509_(visibleLeft, y, visibleRight, y + 1, darkShadow)
                if (visibleRight - visibleLeft > 2) {
                    graphics.m_280509_(visibleLeft + 1, y, visibleRight - 1, y + 1, mainMass)
                }
            }
        }

        // The surface is a heap: a central mound and two shoulder lobes,
        // scaled with the fill and raised above the flat bed.
        val width: Int = right - left
        // Changes every 12 ticks. All slow drift below is derived from it by further division.
        val slowPhase: Int = (ticks / 12.0).toInt()
        val peak: Int = if (crystallized) 8 else 6
        // The heap grows with fill up to the tier peak. Example for brass: 14 fill pixels give
        // min(6, 1 + 2) = 3, so shapes are scaled to half height.
        val amplitude: Int = Math.min(peak, 1 + fillPixels / (if (crystallized) 6 else 7))
        val centre: Int = width / 2
        val half: Int = (width / 2).coerceAtLeast(1)
        val topByColumn: IntArray = IntArray(width)
        for (column in 0 until width) {
            val x: Int = left + column
            // A triangle that is peak high at the centre and falls to 0 at ±half. Example: width
            // 20, column 13 gives 6 - 18 / 10 = 5.
            val central: Int = Math.max(0, peak - Math.abs(column - centre) * peak / half)
            val leftLobe: Int = if (crystallized) Math.max(0, 6 - Math.abs(column - (centre - 6)) * 2) else Math.max(0, 4 - Math.abs(column - (centre - 4)) * 2)
            val rightLobe: Int = if (crystallized) Math.max(0, 7 - Math.abs(column - (centre + 5)) * 2) else Math.max(0, 5 - Math.abs(column - (centre + 4)) * 2)
            // Adding 1 moves these two columns one row down, notching the heap.
            val extraFace: Int = when (column) {
                centre - (if (crystallized) 3 else 2), centre + 2 -> 1
                else -> 0
            }
            // Takes the highest of the three shapes and scales it by amplitude / peak with integer
            // division.
            val local: Int = Math.max(central, Math.max(leftLobe, rightLobe)) * amplitude / peak
            // With no height, mass equals surface + 2, which is bedTop unless capped, so flat
            // columns sit on the bed. Clamping keeps the heap inside the flask rows.
            val mass: Int = (surface + 2 - local + extraFace).coerceIn(top, bottom - 1)
            // Stored before the interior check so the crest loop can read columns that were not
            // drawn.
            topByColumn[column] = mass
            val localLeft: Int = left + inset(mass)
            val localRight: Int = right - inset(mass)
            if (x < localLeft || x >= localRight) continue
            // Only rows above bedTop need filling here, since the bed loop already drew the rest.
            if (mass < bedTop) {
                graphics.m_280509_(x, mass, x + 1, bedTop, mainMass)
            }
            // Example: columns 1, 2, 6 and 7 use brightEdge; 3 and 9 use shelfShade; 4 and 8 use
            // stochasticShade.
            val surfaceColour: Int = when {
                column % 5 == 1 || column % 5 == 2 -> brightEdge
                column % 3 == 0 -> shelfShade
                else -> stochasticShade
            }
            graphics.m_280509_(x, mass, x + 1, mass + 1, surfaceColour)
        }
        // Crest pixels sit one row above the heap top at four fixed columns. On narrow flasks
        // centre - 5 or similar can fall outside the array, and those columns are skipped.
        val crests: IntArray = if (crystallized) intArrayOf(4, centre - 5, centre + 4, width - 5) else intArrayOf(3, centre - 4, centre + 3, width - 4)
        val moteCrest: Int = if (crystallized) centre + 4 else centre + 3
        for (crest in crests) {
            if (crest < 0 || crest >= topByColumn.size) continue
            val x: Int = left + crest
            val crestY: Int = topByColumn[crest] - 1
            // Skipped when the crest row would be above the flask or outside the narrowed interior
            // at that row.
            if (crestY < top || x < left + inset(crestY) || x >= right - inset(crestY)) continue
            graphics.m_280509_(x, crestY, x + 1, crestY + 1, if (crest == moteCrest) mote else brightEdge)
        }

        // The texture band starts 4 or 5 rows under the surface and ends 2 above the bottom.
        // Example: 3 fill pixels put textureTop at bottom + 1, so all texture is skipped.
        val textureTop: Int = surface + if (crystallized) 5 else 4
        val textureBottom: Int = bottom - 2
        if (textureTop <= textureBottom) {
            // The four anchors pair a column fraction with a row depth below the surface by index,
            // so both arrays must stay the same length.
            val baseColumns: IntArray = intArrayOf(width / 4, width * 3 / 4, width / 3, width * 2 / 3)
            val baseRows: IntArray = if (crystallized) intArrayOf(12, 20, 35, 49) else intArrayOf(8, 14, 21, 27)
            // Clamps y into the texture band and x into the interior of that
            // row; null when the row has no interior left.
            fun clampToInterior(x: Int, y: Int): Pair<Int, Int>? {
                val clampedY: Int = y.coerceIn(textureTop, textureBottom)
                val leftEdge: Int = left + inset(clampedY) + 1
                val rightEdge: Int = right - inset(clampedY) - 2
                if (leftEdge > rightEdge) {
                    return null
                }
                return x.coerceIn(leftEdge, rightEdge) to clampedY
            }

            // Clumps around fixed anchors, drifting slowly over time.
            val domes: Int = if (crystallized) 16 else 10
            val crumbs: Int = if (crystallized) 45 else 28
            for (index in 0 until domes) {
                val anchor: Int = index % baseColumns.size
                // Crystallized dither is -6..6 and steps every 60 ticks (12 * 5). Brass dither is
                // -4..4 every 72 ticks. spread is fixed per index.
                val dither: Int = if (crystallized) Math.floorMod(index * 7 + slowPhase / 5, 13) - 6 else Math.floorMod(index * 7 + slowPhase / 6, 9) - 4
                val spread: Int = if (crystallized) Math.floorMod(index * 5, 11) - 5 else Math.floorMod(index * 5, 9) - 4
                val (x, y) = clampToInterior(left + baseColumns[anchor] + spread, surface + baseRows[anchor] + dither) ?: continue
                val rightEdge: Int = right - inset(y) - 2
                // Widths run 4..8 (crystallized) or 3..6 (brass), capped so the dome stops at the
                // row's right edge. Heights run 2..4 or 1..3, and every third dome is dark.
                val dome: Int = (if (crystallized) 4 else 3) + index % (if (crystallized) 5 else 4)
                val width2: Int = Math.min(dome, rightEdge - x + 1)
                val height: Int = (if (crystallized) 2 else 1) + index % 3
                graphics.m_280509_(x, y, x + width2, (y + height).coerceAtMost(bottom), if (index % 3 == 0) darkShadow else shelfShade)
                // Only domes taller than the tier minimum and wider than 2 get a highlight pixel
                // at their right end.
                if (height > (if (crystallized) 2 else 1) && width2 > 2) {
                    graphics.m_280509_(x + width2 - 1, y + 1, x + width2, y + 2, mainMass)
                }
            }
            // Small crumbs scattered around the same anchors.
            for (index in 0 until crumbs) {
                val anchor: Int = index % baseColumns.size
                val dither: Int = if (crystallized) Math.floorMod(index * 11 + 3, 17) - 8 else Math.floorMod(index * 11 + 3, 13) - 6
                // Crumb drift steps every 108 ticks (12 * 9) on crystallized and every 120 ticks
                // on brass. dither is fixed per index.
                val drift: Int = if (crystallized) Math.floorMod(index * 7 + slowPhase / 9, 13) - 6 else Math.floorMod(index * 7 + slowPhase / 10, 11) - 5
                val (x, y) = clampToInterior(left + baseColumns[anchor] + drift, surface + baseRows[anchor] + dither) ?: continue
                val rightEdge: Int = right - inset(y) - 2
                // The width checks keep the last pixel at or before rightEdge. A width of 3 needs
                // x + 2 <= rightEdge, and a width of 2 needs x + 1 <= rightEdge.
                val crumbWidth: Int = when {
                    crystallized && index % 19 == 0 && x + 1 < rightEdge -> 3
                    crystallized && index % 6 == 0 && x < rightEdge -> 2
                    !crystallized && index % 7 == 0 && x < rightEdge -> 2
                    else -> 1
                }
                // && binds tighter than ||, so this reads (crystallized and index % 7 == 0) or
                // (brass and index % 6 == 0).
                val crumbColour: Int = if (crystallized && index % 7 == 0 || !crystallized && index % 6 == 0) brightEdge else stochasticShade
                graphics.m_280509_(x, y, x + crumbWidth, y + 1, crumbColour)
            }
            // Dark pores between the grains.
            for (index in 0 until (if (crystallized) 45 else 26)) {
                // The anchor is shifted by one, so pore k sits near a different anchor than crumb
                // k and the two patterns do not stack.
                val anchor: Int = (index + 1) % baseColumns.size
                val dither: Int = if (crystallized) Math.floorMod(index * 13 + 5, 17) - 8 else Math.floorMod(index * 13 + 5, 13) - 6
                val spread: Int = if (crystallized) Math.floorMod(index * 9 + 1, 13) - 6 else Math.floorMod(index * 9 + 1, 11) - 5
                val (x, y) = clampToInterior(left + baseColumns[anchor] + spread, surface + baseRows[anchor] + dither) ?: continue
                val wide: Boolean = when (index) {
                    5, 17, 28, 39 -> crystallized
                    7, 18 -> !crystallized
                    else -> false
                }
                val rightEdge: Int = right - inset(y) - 2
                // Wide pores are 2 pixels, capped at rightEdge, and use POWDER_GRAIN on both
                // tiers.
                graphics.m_280509_(x, y, x + if (wide) Math.min(2, rightEdge - x + 1) else 1, y + 1, POWDER_GRAIN)
            }
            val bandRows: IntArray = if (crystallized) intArrayOf(12, 23, 34, 43) else intArrayOf(10, 18, 26)
            for (index in bandRows.indices) {
                val y: Int = surface + bandRows[index]
                if (y < textureTop || y > textureBottom) continue
                val leftEdge: Int = left + inset(y) + 2
                val rightEdge: Int = right - inset(y) - 3
                if (leftEdge > rightEdge) continue
                // Crystallized bands wander across the row width, stepping every 132 ticks. Brass
                // bands sit at fixed offsets 0, 3 and 6 from the left edge, capped at the right.
                val x: Int = if (crystallized) leftEdge + Math.floorMod(index * 5 + slowPhase / 11, rightEdge - leftEdge + 1) else (leftEdge + index * 3).coerceAtMost(rightEdge)
                val bandWidth: Int = if (crystallized) 4 + index % 3 else 3 + index
                graphics.m_280509_(
                    x,
                    y,
                    x + Math.min(bandWidth, rightEdge - x + 1),
                    y + 1,
                    if (index % 2 == 0) shelfShade else stochasticShade,
                )
            }
            // Fixed sparkle points; one at a time flashes in the spark colour.
            val sparkIndex: Int = if (crystallized) Math.floorMod((ticks / 9.0).toInt(), 5) else Math.floorMod((ticks / 10.0).toInt(), 4)
            val sparkleColumns: IntArray = if (crystallized) intArrayOf(5, width - 8, 9, width - 5, width / 2) else intArrayOf(4, width - 6, 8, width - 5)
            val sparkleRows: IntArray = if (crystallized) intArrayOf(9, 18, 27, 36, 44) else intArrayOf(7, 13, 20, 27)
            for ((index, relativeX) in sparkleColumns.withIndex()) {
                val y: Int = surface + sparkleRows[index]
                if (y < textureTop || y > textureBottom) continue
                // Clamps into the interior so width-relative columns cannot land on the glass rim.
                val x: Int = (left + relativeX).coerceIn(left + inset(y) + 1, right - inset(y) - 2)
                val sparkleColour: Int = when {
                    index == sparkIndex -> spark
                    index % 2 == 0 -> mote
                    else -> glint
                }
                graphics.m_280509_(x, y, x + 1, y + 1, sparkleColour)
            }
        }

        // While transferring, two grains fall from the top of the flask down
        // to the powder surface.
        if (transferTicks > 0 && surface > top + 2) {
            for (index in 0 until 2) {
                val fall: Int = Math.floorMod(TRANSFER_DURATION - transferTicks + index * 7, (surface - top - 1).coerceAtLeast(1))
                val x: Int = left + width / 2 + index * 3 - 2
                graphics.m_280509_(x, top + 1 + fall, x + 1, top + 2 + fall, if (index == 0) brightEdge else POWDER_GRAIN)
            }
        }
    }

    /**
     * Receives absolute flask coordinates. Cracks run from (left+6, top+17) and (left+22, top+17)
     * to the node at (left+14, top+34), and the stem continues to top+58.
     */
    @Suppress("MagicNumber")
    private fun drawCrystallizedCore(graphics: GuiGraphics, left: Int, top: Int, ticks: Double) {
        // Two upper branches meeting at a node, with a stem below it.
        val upperLeft: List<Pair<Int, Int>> = linePixels(left + 6, top + 17, left + 14, top + 34)
        val upperRight: List<Pair<Int, Int>> = linePixels(left + 22, top + 17, left + 14, top + 34)
        val stem: List<Pair<Int, Int>> = linePixels(left + 14, top + 34, left + 14, top + 58)
        for (pixel in upperLeft + upperRight + stem) {
            graphics.m_280509_(
                pixel.first,
                pixel.second,
                pixel.first + 1,
                pixel.second + 1,
                CRACK_DARK,
            )
        }
        // Beads run down both branches together, then down the stem.
        val waypointTick: Int = Math.floorMod((ticks / 2.2).toInt(), 18)
        if (waypointTick < 8) {
            val leftStep: Int = waypointTick * (upperLeft.size - 1) / 7
            val rightStep: Int = waypointTick * (upperRight.size - 1) / 7
            drawCoreBead(graphics, upperLeft[leftStep].first to upperLeft[leftStep].second)
            drawCoreBead(graphics, upperRight[rightStep].first to upperRight[rightStep].second)
        } else {
            val stemStep: Int = (waypointTick - 8) * (stem.size - 1) / 9
            val sample: Pair<Int, Int> = stem[stemStep.coerceIn(stem.indices)]
            drawCoreBead(graphics, sample.first to sample.second)
        }

        // The node switches between a bright and a dim glow with a sine wave.
        val breathing: Boolean = Math.sin(ticks * 0.22) > 0.25
        val core: Int = if (breathing) AFFECTION_CORE else CRYSTAL_PULSE
        // The halo covers the node pixel at (left+14, top+34), and the core pixel is drawn over
        // it.
        graphics.m_280509_(left + 13, top + 33, left + 16, top + 36, core.withAlpha(if (breathing) 92 else 54))
        graphics.m_280509_(left + 14, top + 34, left + 15, top + 35, core)
    }

    /**
     * Walks from the start point to the end point with an integer error term, moving in x, y or
     * both per step, and includes both ends. The count is max(|dx|, |dy|) + 1. Example: (80,39) to
     * (86,47) gives 9 pixels. Equal endpoints give one pixel.
     */
    private fun linePixels(x0: Int, y0: Int, x1: Int, y1: Int): List<Pair<Int, Int>> {
        val pixels: MutableList<Pair<Int, Int>> = ArrayList()
        var currentX: Int = x0
        var currentY: Int = y0
        val dx: Int = Math.abs(x1 - x0)
        val stepX: Int = if (x0 < x1) 1 else -1
        val dy: Int = -Math.abs(y1 - y0)
        val stepY: Int = if (y0 < y1) 1 else -1
        var error: Int = dx + dy
        while (true) {
            pixels.add(currentX to currentY)
            if (currentX == x1 && currentY == y1) {
                return pixels
            }
            val doubleError: Int = 2 * error
            // The two tests can both pass in one step, which produces a diagonal move.
            if (doubleError >= dy) {
                error += dy
                currentX += stepX
            }
            if (doubleError <= dx) {
                error += dx
                currentY += stepY
            }
        }
    }

    /**
     * Takes an absolute point. drawCentralMechanism adds the origin itself, while
     * drawCrystallizedCore already passes absolute values.
     */
    private fun drawCoreBead(graphics: GuiGraphics, point: Pair<Int, Int>) {
        val x: Int = point.first
        val y: Int = point.second
        graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, CRYSTAL_PULSE.withAlpha(72))
        graphics.m_280509_(x, y, x + 1, y + 1, AFFECTION_CORE)
    }

    @Suppress("LongParameterList")
    private fun drawGlassReflection(graphics: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int, ticks: Double) {
        // Inner highlight and shadow suggest the curvature of the glass; a
        // small glint sweeps down the left side.
        graphics.m_280509_(left + 1, top + 2, left + 2, bottom - 2, GLASS_REFLECTION)
        graphics.m_280509_(right - 2, top + 4, right - 1, bottom - 4, GLASS_SHADOW)
        graphics.m_280509_(left + 3, top + 4, left + 4, top + 12, GLASS_GLINT.withAlpha(74))
        graphics.m_280509_(left + 3, bottom - 9, left + 4, bottom - 4, GLASS_GLINT.withAlpha(42))
        graphics.m_280509_(left + 2, bottom - 3, right - 2, bottom - 2, GLASS_SHADOW.withAlpha(82))
        // The modulus is the flask height minus 7, floored at 1 so short flasks avoid a zero
        // divisor. The largest sweep puts the 3-row glint's end at bottom - 2.
        val sweep: Int = Math.floorMod((ticks / 2.0).toInt(), (bottom - top - 7).coerceAtLeast(1))
        graphics.m_280509_(left + 2, top + 3 + sweep, left + 3, top + 6 + sweep, GLASS_GLINT)
        if (this.tier.discounted) {
            // Crystallized glass adds facet lines and a blinking glint.
            graphics.m_280509_(left + 3, top + 1, right - 3, top + 2, GLASS_FACET)
            graphics.m_280509_(left + 3, bottom - 2, right - 3, bottom - 1, GLASS_SHADOW)
            // The crystallized side glint shows for 5 ticks and hides for 5 ticks.
            if (((ticks / 5.0).toInt() and 1) == 0) {
                graphics.m_280509_(right - 5, top + 9, right - 4, top + 16, CRYSTAL_GLASS_GLINT)
            }
        }
    }

    private fun drawGaugeText(graphics: GuiGraphics) {
        // Rounds to the nearest ten-permille step. Example: 1234 gives 123, shown as "1.23". 5
        // gives "0.01", and 4 gives "0.00".
        val hundredths: Int = (this.f_97732_.flaskPermille + 5) / 10
        val gaugeText: Component = Component.m_237113_((hundredths / 100).toString() + "." + (hundredths % 100).toString().padStart(2, '0'))

        // The reading is centred on the tier's plaque and drawn at a reduced
        // scale.
        val plaqueLeft: Float = if (this.tier.discounted) 68.0f else 74.0f
        val plaqueWidth: Float = if (this.tier.discounted) 45.0f else 42.0f
        val textY: Int = if (this.tier.discounted) 78 else 60
        // Centre of the plaque: 74 + 21 = 95 for brass and 68 + 22.5 = 90.5 for crystallized, plus
        // the panel origin.
        val centreX: Float = this.f_97735_ + plaqueLeft + plaqueWidth / 2.0f
        val pose: PoseStack = graphics.m_280168_()
        // The calls up to m_85849_ move the origin to the text centre and apply GAUGE_SCALE.
        // Drawing at minus half the text width then centres the scaled string. m_85849_ must pair
        // with m_85836_.
        pose.m_85836_()
        pose.m_85837_(centreX.toDouble(), (this.f_97736_ + textY).toDouble(), 0.0)
        pose.m_85841_(GAUGE_SCALE, GAUGE_SCALE, 1.0f)
        graphics.m_280614_(
            this.f_96547_,
            gaugeText,
            -this.f_96547_.m_92852_(gaugeText) / 2,
            0,
            GAUGE_TEXT,
            false,
        )
        pose.m_85849_()
    }

    private fun drawReserve(graphics: GuiGraphics, ticks: Double) {
        // Nothing is drawn for zero or negative reserve.
        val reserve: Int = this.f_97732_.reserveUnits
        if (reserve <= 0) {
            return
        }
        val left: Int = if (this.tier.discounted) 72 else 78
        val y: Int = if (this.tier.discounted) 84 else 66
        val visible: Int = if (this.tier.discounted) 8 else 6
        // At most 8 (crystallized) or 6 (brass) 2x2 pips, 5 pixels apart. Example: a brass reserve
        // of 11 shows 6 pips, and the last blinks.
        val markers: Int = reserve.coerceAtMost(visible)
        var index: Int = 0
        while (index < markers) {
            // The last pip blinks when the reserve exceeds the visible row.
            val colour: Int = when {
                // `and` has lower precedence than `/`, so this is (ticks / 4) and 1, giving a
                // 4-tick on/off blink.
                reserve > visible && index == visible - 1 && (ticks.toInt() / 4 and 1) == 0 -> TRANSFER_CORE
                this.tier.discounted -> GOLD_PIP
                else -> BRASS_PIP
            }
            graphics.m_280509_(
                this.f_97735_ + left + index * 5,
                this.f_97736_ + y,
                this.f_97735_ + left + index * 5 + 2,
                this.f_97736_ + y + 2,
                colour,
            )
            index++
        }
    }

    override fun m_280003_(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        // The title goes through drawFittedTitle, and the f_169604_ text is drawn at the
        // f_97730_/f_97731_ position set in init.
        drawFittedTitle(graphics)
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, INVENTORY_TEXT, false)
    }

    private fun drawFittedTitle(graphics: GuiGraphics) {
        // Titles wider than TITLE_MAX_WIDTH are scaled down to fit.
        val width: Int = this.f_96547_.m_92852_(this.f_96539_)
        if (width <= TITLE_MAX_WIDTH) {
            graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, TITLE_TEXT, false)
            return
        }
        // Example: a title 180 wide gives a scale of 151 / 180, about 0.84, so it renders at 151.
        val scale: Float = TITLE_MAX_WIDTH.toFloat() / width
        val pose: PoseStack = graphics.m_280168_()
        pose.m_85836_()
        // Translating first and drawing at 0,0 keeps the title's left edge anchored while scaling.
        pose.m_85837_(this.f_97728_.toDouble(), this.f_97729_.toDouble(), 0.0)
        pose.m_85841_(scale, scale, 1.0f)
        graphics.m_280614_(this.f_96547_, this.f_96539_, 0, 0, TITLE_TEXT, false)
        pose.m_85849_()
    }

    override fun m_88315_(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // m_280273_ runs before the superclass pass and m_280072_ after it, so their output lies
        // below and above it respectively.
        this.m_280273_(graphics)
        super.m_88315_(graphics, mouseX, mouseY, partialTick)
        this.m_280072_(graphics, mouseX, mouseY)
    }

    /**
     * Keeps the low 24 colour bits and replaces the top byte with the clamped alpha. Example:
     * withAlpha(58) sets the top byte to 0x3A. Values from 255 - index * 70 stay in range.
     */
    private fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)

    companion object {
        private const val PANEL_WIDTH: Int = 176
        private const val TEXTURE_SIZE: Int = 256
        // Fraction of the remaining gap closed per drawFlask call.
        private const val LERP: Float = 0.18f
        // Counted in m_181908_ calls, not frames.
        private const val TRANSFER_DURATION: Int = 18

        // Widest title, in unscaled text width, drawn without shrinking.
        private const val TITLE_MAX_WIDTH: Int = 151

        private const val GAUGE_SCALE: Float = 0.62f
        private val BRASS_TEXTURE: ResourceLocation = Hexlove.id("textures/gui/brass_infuser.png")
        private val CRYSTALLIZED_TEXTURE: ResourceLocation = Hexlove.id("textures/gui/crystallized_infuser.png")
        // Kotlin types hex literals above Int.MAX_VALUE as Long, so toInt keeps the low 32 bits
        // with alpha in the top byte. The glass colours use partial alpha.
        private const val BRASS_CONTACT: Int = 0xFFB27A37.toInt()
        private const val CRYSTAL_CONTACT: Int = 0xFFD6476A.toInt()
        private const val TRANSFER_CORE: Int = 0xFFF1C6DD.toInt()
        private const val CRYSTAL_PULSE: Int = 0xFFFF7897.toInt()
        private const val CRYSTAL_IDLE: Int = 0xFF8C304E.toInt()
        private const val POWDER_DARK: Int = 0xFF180F1CL.toInt()
        private const val POWDER_PLATE: Int = 0xFF2B1832L.toInt()
        private const val POWDER: Int = 0xFF3D2445L.toInt()
        private const val POWDER_MID: Int = 0xFF52315EL.toInt()
        private const val POWDER_SURFACE: Int = 0xFF684078L.toInt()
        private const val POWDER_GRAIN: Int = 0xFF08070AL.toInt()
        private const val POWDER_AMETHYST: Int = 0xFF713E8BL.toInt()
        private const val POWDER_GLINT: Int = 0xFFB66BD1L.toInt()
        private const val POWDER_SPARK: Int = 0xFFE0A3F0L.toInt()
        private const val CRYSTAL_POWDER_DARK: Int = 0xFF2A0B0FL.toInt()
        private const val CRYSTAL_POWDER_PLATE: Int = 0xFF51141BL.toInt()
        private const val CRYSTAL_POWDER: Int = 0xFF681D24L.toInt()
        private const val CRYSTAL_POWDER_MID: Int = 0xFF8B2E33L.toInt()
        private const val CRYSTAL_POWDER_EDGE: Int = 0xFFB4494CL.toInt()
        private const val CRYSTAL_POWDER_MOTE: Int = 0xFFCE5D5BL.toInt()
        private const val CRYSTAL_POWDER_GLINT: Int = 0xFFE58B75L.toInt()
        private const val CRYSTAL_POWDER_SPARK: Int = 0xFFF49D7EL.toInt()
        private const val CRACK_DARK: Int = 0xFF7A1734L.toInt()
        private const val AFFECTION_CORE: Int = 0xFFFFDEB7L.toInt()
        private const val GLASS_REFLECTION: Int = 0x667E7A83L.toInt()
        private const val GLASS_GLINT: Int = 0x88C6BFC5L.toInt()
        private const val GLASS_SHADOW: Int = 0x88030405L.toInt()
        private const val GLASS_FACET: Int = 0x554E4D59L.toInt()
        private const val CRYSTAL_GLASS_GLINT: Int = 0x668C7896L.toInt()
        private const val MANOMETER_NEEDLE: Int = 0xFFE08054L.toInt()
        private const val GAUGE_HUB: Int = 0xFFD0C2AAL.toInt()
        private const val CRYSTAL_PUMP_GLOW: Int = 0xFFD63E63L.toInt()
        private const val BRASS_PIP: Int = 0xFFC28B42L.toInt()
        private const val GOLD_PIP: Int = 0xFFE5B854L.toInt()
        private const val SENSOR_BRASS: Int = 0xFFB47A35L.toInt()
        private const val SENSOR_BRASS_LIGHT: Int = 0xFFE0AA58L.toInt()
        private const val SENSOR_CORAL: Int = 0xFFD94364L.toInt()
        private const val SENSOR_HOT: Int = 0xFFFFD2B8L.toInt()
        private const val GAUGE_TEXT: Int = 0xFFE2D5C4L.toInt()
        private const val TITLE_TEXT: Int = 0xFFC9C2B5L.toInt()
        private const val INVENTORY_TEXT: Int = 0xFF827D74L.toInt()

        // The when has no else branch, so adding an InfuserTier value forces a matching texture
        // branch here.
        private fun textureFor(tier: InfuserTier): ResourceLocation = when (tier) {
            InfuserTier.BRASS -> BRASS_TEXTURE
            InfuserTier.CRYSTALLIZED -> CRYSTALLIZED_TEXTURE
        }
    }
}
