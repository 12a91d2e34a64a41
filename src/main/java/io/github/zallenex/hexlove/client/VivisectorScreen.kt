/*
 * Runs the client side of a vivisector container: each tick it reads the menu's synced state,
 * eases the shutters, turns the heart field on or off on phase changes and plays chamber sounds by
 * comparing the state with the values remembered from the previous tick. The server only learns of
 * player actions through MsgVivisectorC2S messages (node clicks, batched heart hits, phase
 * advance, disconnect) and through inventory button ids 1 and 2. renderBg draws the texture, both
 * flasks and the extraction bar in screen coordinates, then one panel chosen by phase inside a
 * pose translated to leftPos/topPos, and finally the shutters on top. Order inside containerTick
 * matters: the automatic-press tracker and the audio run before lastPhase is overwritten, so they
 * still see the previous tick's phase.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.client.vivisector.ChamberBedSound
import io.github.zallenex.hexlove.client.vivisector.ComputationButton
import io.github.zallenex.hexlove.client.vivisector.FieldAudio
import io.github.zallenex.hexlove.client.vivisector.HeartField
import io.github.zallenex.hexlove.client.vivisector.NodeField
import io.github.zallenex.hexlove.client.vivisector.TransplantButton
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.menu.VivisectorMenu
import io.github.zallenex.hexlove.networking.msg.MsgVivisectorC2S
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.soul.AbortReason
import io.github.zallenex.hexlove.soul.NodeTouch
import io.github.zallenex.hexlove.soul.ProcedurePhase
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.soul.TouchShape
import java.util.Random
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.network.chat.Component
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.entity.player.Inventory

/**
 * Client screen of the vivisector: draws the flasks, the node grid, the heart field and the
 * shutters, and plays the chamber's sounds. Phase changes are only requested from the server.
 */
class VivisectorScreen(
    menu: VivisectorMenu,
    inventory: Inventory,
    title: Component,
) : AbstractContainerScreen<VivisectorMenu>(menu, inventory, title) {
    /**
     * Both fields share the same panel rectangle in texture-relative pixels, so mouse positions
     * handed to them must have leftPos/topPos subtracted first.
     */
    private val nodeField = NodeField(PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT)
    private val heartField = HeartField(PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT)
    /**
     * Phase seen on the previous tick; every edge (heart start, heart end, nodes cleared,
     * shattered close) is detected by comparing it with phase(), and it is only overwritten after
     * tickChamberAudio has run.
     */
    private var lastPhase = ProcedurePhase.IDLE
    /**
     * Counts ticks since the last hit report; heart hits are gathered locally and sent at most
     * once every HIT_REPORT_INTERVAL ticks.
     */
    private var hitTicker = 0
    /**
     * 0.0 means fully closed and 1.0 fully open; containerTick moves it toward its target a fixed
     * step per tick and renderBg reads it to place the shutter leaves.
     */
    private var shutterOpenness = 0.0
    /**
     * Grid bits and automatic-click count from the previous tick, used by trackAutomaticNodePress
     * to spot grid changes; the flag makes the first tick only record a baseline.
     */
    private var gridSnapshotInitialized = false
    private var lastGridBits = 0L
    private var lastAutomaticClicks = 0

    // Chamber audio: the looping bed sound keyed to the projectile theme, plus cooldowns that
    // space out the occasional machine sounds.
    private var bed: ChamberBedSound? = null
    /**
     * Set once in removed(); from then on bedWantedFor answers false for any theme.
     */
    private var bedClosed = false
    /**
     * Starts at -1 so the integrity alarm, which needs the previous value above 40, cannot fire on
     * the very first tick.
     */
    private var lastIntegrity = -1
    private var lastCalculationTicks = 0
    /**
     * Ticks until the next jar alarm; zero makes the alarm sound on the next tick spent in
     * AWAITING_JAR.
     */
    private var jarAlarmCooldown = 0
    /**
     * Latch so the low-fuel sound plays once per descent into the warning band.
     */
    private var lowFuelWarned = false
    /**
     * Latch so the shutter sound plays once per opening; cleared when the chamber closes again.
     */
    private var shuttersAnnounced = false
    private var powderFlowCooldown = 0
    /**
     * Starts at 80 so the first ambient sound waits 80 ticks after the screen opens.
     */
    private var ambientCooldown = 80
    /**
     * Unseeded, so sound jitter and ambient choices differ between sessions and are not tied to
     * the procedure seed.
     */
    private val ambientRng = Random()

    /**
     * Set before init() runs so the base screen centres leftPos/topPos on the full 276 by 238
     * texture.
     */
    init {
        imageWidth = TEXTURE_WIDTH
        imageHeight = TEXTURE_HEIGHT
    }

    /**
     * Adds the two buttons in screen coordinates; their state is passed as lambdas, so each call
     * reads the menu's current values instead of values captured at init.
     */
    override fun init() {
        super.init()
        addRenderableWidget(
            TransplantButton(
                leftPos + PANEL_X,
                topPos + TRANSPLANT_Y,
                PANEL_WIDTH,
                TRANSPLANT_HEIGHT,
                { isTransplantReady() },
                {
                    // Button id 1 goes to the server through the vanilla container button path;
                    // nothing changes locally until the menu syncs back.
                    minecraft?.gameMode?.handleInventoryButtonClick(
                        menu.containerId,
                        1,
                    )
                },
            ),
        )
        // The calculation button is given remaining ticks, total ticks and remaining automatic
        // clicks so it can show progress from the synced menu values.
        addRenderableWidget(
            ComputationButton(
                leftPos + CALCULATION_X,
                topPos + CALCULATION_Y,
                CALCULATION_WIDTH,
                CALCULATION_HEIGHT,
                { isCalculationReady() },
                { menu.calculationTicksRemaining },
                { menu.calculationTotalTicks },
                { menu.automaticClicksRemaining },
                {
                    // Button id 2 requests a calculation; isCalculationReady gates it on the
                    // client side.
                    minecraft?.gameMode?.handleInventoryButtonClick(
                        menu.containerId,
                        2,
                    )
                },
            ),
        )
    }

    override fun render(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        // Background first, then the container (which calls renderBg, widgets and labels), then
        // the tooltip last so it lies over everything else.
        renderBackground(graphics)
        super.render(graphics, mouseX, mouseY, partialTick)
        renderTooltip(graphics, mouseX, mouseY)
    }

    override fun containerTick() {
        super.containerTick()
        val phase = phase()
        // Runs before lastPhase or any snapshot changes, so it compares this tick's grid against
        // the previous one.
        trackAutomaticNodePress(phase)
        // The chamber should be open while a tether exists or a jar is awaited; every other state
        // closes it.
        val target = if (menu.hasTether || phase == ProcedurePhase.AWAITING_JAR) 1.0 else 0.0
        // Opens by 0.085 per tick and closes by 0.13 per tick, clamped at the target: a full
        // opening takes 12 ticks (1 / 0.085 is about 11.8) and a full closing 8 ticks.
        shutterOpenness =
            if (target > shutterOpenness) (shutterOpenness + 0.085).coerceAtMost(target) else (shutterOpenness - 0.13).coerceAtLeast(target)
        // Entering HEART starts the heart field with the procedure's synced parameters; it is
        // started only on the edge, not re-started every tick.
        if (phase == ProcedurePhase.HEART && lastPhase != ProcedurePhase.HEART) {
            heartField.activate(
                menu.totalWaves,
                menu.procedureSeed,
                menu.projectileTheme,
                menu.donorColour,
                menu.unstableProcedure,
                menu.skeletonDonor,
                menu.witchDonor,
            )
        } else if (phase != ProcedurePhase.HEART && lastPhase == ProcedurePhase.HEART) {
            // Leaving HEART for any phase stops the field.
            heartField.deactivate()
        }
        // Audio reads lastPhase as the previous tick's phase, so this call must stay ahead of the
        // assignment below.
        tickChamberAudio(phase)
        // True only on the tick that leaves HEART while the abort reason reads THREAD_SHATTERED;
        // an ordinal out of range counts as NONE.
        val shattered =
            lastPhase == ProcedurePhase.HEART && phase != ProcedurePhase.HEART &&
                AbortReason.entries.getOrElse(menu.abortReasonOrdinal) { AbortReason.NONE } ==
                AbortReason.THREAD_SHATTERED
        lastPhase = phase
        if (shattered) {
            // Closing sends DISCONNECT through onClose; the return skips heart handling for a
            // screen that is going away.
            onClose()
            return
        }
        // Everything below drives the minigame and runs only while the heart field is active.
        if (!heartField.active) return
        val mc = minecraft
        val mouse = mc?.mouseHandler
        // The raw window cursor is divided by the GUI scale to get GUI pixels, then offset by
        // leftPos/topPos below: at scale 2, a cursor at x 600 with leftPos 100 reaches the field
        // as 200. Without a window or mouse it falls back to 0.
        val cursorX = if (mc != null && mouse != null) mouse.xpos() / mc.window.guiScale else 0.0
        val cursorY = if (mc != null && mouse != null) mouse.ypos() / mc.window.guiScale else 0.0
        heartField.tick(cursorX - leftPos, cursorY - topPos)
        hitTicker++
        if (hitTicker >= HIT_REPORT_INTERVAL) {
            hitTicker = 0
            val hits = heartField.drainHits()
            if (hits > 0) {
                MsgVivisectorC2S(MsgVivisectorC2S.Event.HEART_HIT, hits).sendToServer()
            }
        }
        // Once the field reports itself finished, the client asks the server to advance the phase
        // and stops the field locally instead of waiting for the phase sync.
        if (heartField.finished()) {
            MsgVivisectorC2S(MsgVivisectorC2S.Event.PHASE_ADVANCE, 0).sendToServer()
            heartField.deactivate()
        }
    }

    /**
     * Sent on every close, including the shattered close from containerTick, before the heart
     * field is stopped and the screen is removed.
     */
    override fun onClose() {
        MsgVivisectorC2S(MsgVivisectorC2S.Event.DISCONNECT, 0).sendToServer()
        heartField.deactivate()
        super.onClose()
    }

    /**
     * Marks the bed sound as unwanted; the bed's wanted lambda reads this flag through
     * bedWantedFor.
     */
    override fun removed() {
        // Once the screen is gone the bed sound is no longer wanted.
        bedClosed = true
        super.removed()
    }

    /**
     * One-shot machine sounds driven by changes in the menu state, plus the looping bed and
     * the randomly spaced passive sounds.
     */
    private fun tickChamberAudio(phase: ProcedurePhase) {
        // Each block below compares the current menu value with the one remembered from the
        // previous tick, so every one-shot sound fires on a change rather than on a state.
        updateBed(phase)
        // Shutters: the opening announces itself once, when they start travelling.
        val chamberOpen = menu.hasTether || phase == ProcedurePhase.AWAITING_JAR
        // Fires on the first tick the chamber is open, at the same moment the shutters begin to
        // move.
        if (chamberOpen && !shuttersAnnounced) {
            shuttersAnnounced = true
            playUi(HexloveSounds.VIVISECTOR_SHUTTERS.value, 0.72f)
        } else if (!chamberOpen) {
            shuttersAnnounced = false
        }
        // Integrity alarm: once, when integrity falls to the danger line during a procedure.
        val running = phase == ProcedurePhase.NODES || phase == ProcedurePhase.HEART
        val integrity = menu.integrity
        // Crossing from above 40 to 40 or below fires once: 42 to 38 sounds, a later 38 to 35 does
        // not.
        if (running && lastIntegrity > 40 && integrity <= 40) {
            playUi(HexloveSounds.VIVISECTOR_INTEGRITY_ALARM.value, 0.85f)
        }
        lastIntegrity = integrity
        // Nodes cleared: the procedure moved on from the nodes to the heart.
        if (phase == ProcedurePhase.HEART && lastPhase == ProcedurePhase.NODES) {
            playUi(HexloveSounds.VIVISECTOR_NODES_CLEAR.value, 0.78f)
        }
        // Jar countdown: slow strobe, urgent strobe inside the last quarter of the window.
        if (phase == ProcedurePhase.AWAITING_JAR) {
            // The wait is read as a share of 300 ticks; below 0.25 (under 75 ticks left) the alarm
            // turns urgent at pitch 1.22. Because the cooldown is decremented to zero before the
            // next sound, alarms are spaced 31 ticks apart normally and 15 when urgent.
            if (jarAlarmCooldown > 0) jarAlarmCooldown-- else {
                val left = menu.jarWaitTicks.toDouble() / 300
                val urgent = left < 0.25
                playUi(HexloveSounds.VIVISECTOR_JAR_ALARM.value, 0.62f, if (urgent) 1.22f else 1.0f)
                jarAlarmCooldown = if (urgent) JAR_ALARM_URGENT_TICKS else JAR_ALARM_INTERVAL_TICKS
            }
        } else jarAlarmCooldown = 0
        // Low fuel: once per descent into the warning band, re-armed by refilling.
        val fuel = menu.slots.getOrNull(0)?.item
        val units = if (fuel != null && fuel.`is`(HexloveItems.LAUDANUM.value)) fuel.count else 0
        // Hysteresis: 1 to 3 units while running warns once, and the latch clears only when not
        // running or above 6 units. Counts of 4 to 6, and 0 while running, leave the latch
        // unchanged.
        if (running && units in 1..LOW_FUEL_UNITS) {
            if (!lowFuelWarned) {
                lowFuelWarned = true
                playUi(HexloveSounds.VIVISECTOR_FUEL_LOW.value, 0.68f)
            }
        } else if (!running || units > LOW_FUEL_REARM_UNITS) {
            lowFuelWarned = false
        }
        // Calculation finished.
        val calculation = menu.calculationTicksRemaining
        // Fires on the tick the remaining calculation time drops from positive to zero.
        if (lastCalculationTicks > 0 && calculation == 0) {
            playUi(HexloveSounds.VIVISECTOR_COMPUTE_DONE.value, 0.62f)
        }
        lastCalculationTicks = calculation
        tickPassiveAudio(phase, calculation > 0)
    }

    /**
     * Powder flow while a calculation runs, and an occasional ambient sound outside the heart
     * and jar phases.
     */
    private fun tickPassiveAudio(
        phase: ProcedurePhase,
        computing: Boolean,
    ) {
        // While computing, powder flow plays at volume 0.32 and pitch 0.92 to 1.08; with the
        // cooldown set to 12 to 19 and counted down to zero first, sounds land 13 to 20 ticks
        // apart.
        if (computing) {
            if (powderFlowCooldown > 0) {
                powderFlowCooldown--
            } else {
                playUi(
                    HexloveSounds.VIVISECTOR_POWDER_FLOW.value,
                    0.32f,
                    0.92f + ambientRng.nextFloat() * 0.16f,
                )
                powderFlowCooldown = POWDER_FLOW_INTERVAL_MIN + ambientRng.nextInt(POWDER_FLOW_INTERVAL_JITTER)
            }
        } else powderFlowCooldown = 0
        val ambientAllowed = phase != ProcedurePhase.HEART && phase != ProcedurePhase.AWAITING_JAR
        // During HEART and AWAITING_JAR the function returns before touching the cooldown, so the
        // ambient countdown pauses rather than resets.
        if (!ambientAllowed) return
        if (ambientCooldown > 0) {
            ambientCooldown--
            return
        }
        val choices = HexloveSounds.VIVISECTOR_AMBIENT
        // Each ambient sound is picked uniformly from the list, played quietly at pitch 0.94 to
        // 1.06, and followed by a 200 to 399 tick cooldown.
        val pick = choices[ambientRng.nextInt(choices.size)]
        playUi(pick.value, 0.28f, 0.94f + ambientRng.nextFloat() * 0.12f)
        ambientCooldown = AMBIENT_INTERVAL_MIN + ambientRng.nextInt(AMBIENT_INTERVAL_JITTER)
    }

    /**
     * Keeps at most one bed sound; the reference is dropped when the sound has stopped or was made
     * for another theme ordinal, and a new one is only made while NODES or HEART runs.
     */
    private fun updateBed(phase: ProcedurePhase) {
        val theme = menu.projectileTheme
        val current = bed
        // A stopped loop or a theme change forces a new bed sound.
        if (current != null && (current.isStopped || current.theme != theme.ordinal)) bed = null
        val wanted = phase == ProcedurePhase.NODES || phase == ProcedurePhase.HEART
        if (wanted && bed == null) {
            // The theme ordinal is captured in the instance and in the wanted lambda, so a theme
            // change makes the old bed report itself unwanted while a fresh one takes over.
            val instance =
                ChamberBedSound(
                    FieldAudio.bedFor(theme).value,
                    theme.ordinal,
                    { bedWantedFor(theme.ordinal) },
                    { bedLevel() },
                )
            bed = instance
            Minecraft.getInstance().soundManager.play(instance)
        }
    }

    /**
     * Answers whether a bed made for this theme ordinal should keep playing: false after
     * removed(), after the theme changes, or outside NODES and HEART.
     */
    fun bedWantedFor(theme: Int): Boolean {
        if (!bedClosed && menu.projectileTheme.ordinal == theme) {
            return phase() == ProcedurePhase.NODES || phase() == ProcedurePhase.HEART
        }
        return false
    }

    /**
     * Bed volume: flat during the nodes, rising with integrity during the heart.
     */
    fun bedLevel(): Float =
        when (phase()) {
            ProcedurePhase.NODES -> {
                0.14f
            }

            ProcedurePhase.HEART -> {
                // During HEART the volume runs from 0.14 at integrity 0 to 0.30 at integrity 100;
                // integrity 50 gives 0.14 + 0.16 * 0.5 = 0.22. Values outside 0..100 are clamped
                // first.
                val integrity = menu.integrity.coerceIn(0, 100)
                0.14f + 0.16f * (integrity / 100.0f)
            }

            else -> {
                0.0f
            }
        }

    private fun playUi(
        sound: SoundEvent,
        volume: Float,
        pitch: Float = 1.0f,
    ) {
        // forUI takes pitch before volume, which is why the arguments are swapped relative to this
        // method's parameters.
        Minecraft.getInstance().soundManager.play(SimpleSoundInstance.forUI(sound, pitch, volume))
    }

    /**
     * Pluck pitch derived from the touch shape and the projectile theme.
     */
    private fun pluckPitch(): Float = (0.8f + menu.touchShapeOrdinal * 0.052f + (menu.projectileTheme.ordinal % 3) * 0.035f).coerceIn(0.7f, 1.45f)

    override fun mouseClicked(
        mouseX: Double,
        mouseY: Double,
        button: Int,
    ): Boolean {
        // Node clicks count only for the left button, during NODES, with the shutters over 90
        // percent open and no calculation or automatic clicks pending; anything else falls through
        // to normal slot handling.
        if (button == 0 && phase() == ProcedurePhase.NODES && shutterOpenness > 0.9 && !calculationBusy()) {
            // Coordinates are made texture-relative to match the panel space NodeField was built
            // with; a null cell means the click missed the grid.
            val cell =
                nodeField.cellAt(
                    mouseX - leftPos,
                    mouseY - topPos,
                    menu.gridSize,
                )
            if (cell != null) {
                val (cx, cy) = cell
                // Jammed cells only answer with a clack.
                if (menu.jammedBits and NodeTouch.cellIndex(cx, cy) != 0L) {
                    playUi(HexloveSounds.VIVISECTOR_NODE_JAM.value, 0.55f)
                    return true
                }
                // The cell is encoded row-major with a fixed stride of 7, whatever the grid size:
                // cx 2, cy 3 sends 23.
                MsgVivisectorC2S(MsgVivisectorC2S.Event.NODE_CLICK, cy * 7 + cx).sendToServer()
                // An out-of-range shape ordinal falls back to CROSS, as in every other lookup of
                // the touch shape here.
                val shape = TouchShape.entries.getOrElse(menu.touchShapeOrdinal) { TouchShape.CROSS }
                val level = minecraft?.level
                // Without a loaded level the pulse starts from time 0.
                val time = level?.gameTime ?: 0L
                nodeField.pulse(
                    cx,
                    cy,
                    shape,
                    menu.gridSize,
                    menu.jammedBits,
                    menu.procedureSeed,
                    time.toDouble(),
                )
                // The pulse and pluck play locally right away, ahead of the server's update.
                playUi(HexloveSounds.SOUL_THREAD_NODE_PLUCK.value, 0.85f, pluckPitch())
                // Returning true stops the base screen from also treating the click as a slot
                // click.
                return true
            }
        }
        return super.mouseClicked(mouseX, mouseY, button)
    }

    override fun renderBg(
        graphics: GuiGraphics,
        partialTick: Float,
        mouseX: Int,
        mouseY: Int,
    ) {
        val x = leftPos
        val y = topPos
        val level = minecraft?.level
        // Game time plus partial tick gives a smooth fractional clock for every animation drawn
        // below.
        val ticks = (level?.gameTime ?: 0L).toDouble() + partialTick
        // The full texture is blitted unscaled at the GUI origin, using the texture's own size as
        // both region and sheet size.
        graphics.blit(GUI_TEXTURE, x, y, 0f, 0f, imageWidth, imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT)
        drawPowderFlask(graphics, x, y, powderRemaining(), ticks)
        drawBloodFlask(
            graphics,
            x,
            y,
            menu.integrity / 100.0,
            ticks,
        )
        // The extraction bar appears with a tether or once the thread is out; progress follows the
        // heart field in HEART, is full in AWAITING_JAR and DONE, and empty otherwise.
        if (menu.hasTether || phase() == ProcedurePhase.AWAITING_JAR || phase() == ProcedurePhase.DONE) {
            val phase = phase()
            val extractionProgress =
                when (phase) {
                    ProcedurePhase.HEART -> heartField.extractionProgress()
                    ProcedurePhase.AWAITING_JAR, ProcedurePhase.DONE -> 1.0
                    else -> 0.0
                }
            drawThreadExtractionBar(graphics, x, y, extractionProgress, ticks)
        }
        // Everything up to popPose draws in texture-relative coordinates, so panel code uses plain
        // texture pixel positions.
        graphics.pose().pushPose()
        graphics.pose().translate(x.toDouble(), y.toDouble(), 0.0)
        val phase = phase()
        when (phase) {
            ProcedurePhase.HEART -> {
                if (heartField.active) {
                    // The scissor takes screen coordinates, not the translated ones, hence the
                    // explicit x and y; it clips the heart field to the panel inset by 2 pixels.
                    graphics.enableScissor(x + PANEL_X + 2, y + PANEL_Y + 2, x + PANEL_X + PANEL_WIDTH - 2, y + PANEL_Y + PANEL_HEIGHT - 2)
                    heartField.render(graphics, ticks, menu.integrity)
                    graphics.disableScissor()
                }
            }

            ProcedurePhase.NODES -> {
                // The hover cell uses the same texture-relative conversion as mouseClicked so
                // highlight and click agree.
                val hover =
                    nodeField.cellAt(
                        mouseX.toDouble() - x,
                        mouseY.toDouble() - y,
                        menu.gridSize,
                    )
                val shape = TouchShape.entries.getOrElse(menu.touchShapeOrdinal) { TouchShape.CROSS }
                nodeField.render(
                    graphics,
                    menu.gridSize,
                    menu.gridBits,
                    menu.jammedBits,
                    shape,
                    hover,
                    menu.procedureSeed,
                    ticks,
                )
                drawProgress(graphics)
            }

            ProcedurePhase.AWAITING_JAR -> {
                drawJarWarning(graphics)
            }

            else -> {
                // Every phase without its own panel (IDLE, DONE and any other) shows the dormant
                // chamber lines.
                drawDormantChamber(graphics, ticks)
            }
        }
        graphics.pose().popPose()

        // Drawn after popPose in screen coordinates so the leaves cover the panel; skipped once
        // the shutters are practically fully open.
        if (shutterOpenness < 0.999) drawShutters(graphics, x, y, shutterOpenness)
    }

    /** Share of the current laudanum unit not yet burnt, or zero without fuel. */
    private fun powderRemaining(): Double {
        val stack = menu.slots.getOrNull(0)?.item ?: return 0.0
        val hasSomething = (!stack.isEmpty && stack.`is`(HexloveItems.LAUDANUM.value)) || menu.burnPermille > 0
        if (!hasSomething) return 0.0
        return 1.0 - menu.burnPermille.toDouble() / 1000
    }

    /**
     * Draws a 126 by 10 bar at texture offset (76, 2); its track runs from left + 12 to right - 9,
     * a 105-pixel span. Fraction 0.5 puts the head at trackLeft + 53, as 52.5 rounds up.
     */
    private fun drawThreadExtractionBar(
        g: GuiGraphics,
        baseX: Int,
        baseY: Int,
        progress: Double,
        ticks: Double,
    ) {
        val left = baseX + 76
        val top = baseY + 2
        val right = left + 126
        val bottom = top + 10
        val trackLeft = left + 12
        val trackRight = right - 9
        val fraction = progress.coerceIn(0.0, 1.0)
        val head = trackLeft + ((trackRight - trackLeft) * fraction).roundToInt()
        // The colour helpers return RGB only; OR-ing in 0xFF000000 makes the filament and core
        // opaque.
        val filament = 0xFF000000.toInt() or SoulThreadColours.filament(menu.donorColour, menu.integrity)
        val auraRgb = SoulThreadColours.aura(menu.donorColour, menu.integrity)
        val core = 0xFF000000.toInt() or SoulThreadColours.core(menu.integrity)
        // Integrity sets how many pixels of 100 stay intact: 100 gives 92, 0 gives 42.
        val continuity = 42 + menu.integrity.coerceIn(0, 100) / 2

        // Frame, track, tick marks and the ribbed spool at the left end.
        g.fill(left, top, right, bottom, IRON)
        g.fill(left + 1, top + 1, right - 1, bottom - 1, STEEL)
        g.fill(left + 2, top + 2, right - 2, bottom - 2, GUNMETAL)
        g.fill(trackLeft, top + 3, trackRight + 1, bottom - 3, THREAD_TRACK)
        // Tick marks every 10 pixels from trackLeft + 7, on both the top and bottom edges of the
        // track.
        for (mark in trackLeft + 7 until trackRight step 10) {
            g.fill(mark, top + 2, mark + 1, top + 3, BRASS_DARK)
            g.fill(mark, bottom - 3, mark + 1, bottom - 2, BRASS_DARK)
        }
        g.fill(left + 3, top + 2, left + 10, bottom - 2, SHADOW_BLACK)
        g.fill(left + 4, top + 1, left + 6, bottom - 1, BRASS_DARK)
        g.fill(left + 8, top + 1, left + 10, bottom - 1, BRASS_DARK)
        // Spool ribs every other row switch colour every 2 ticks, so the spool looks like it
        // turns.
        for (rib in top + 3 until bottom - 2 step 2) {
            g.fill(
                left + 5,
                rib,
                left + 9,
                rib + 1,
                if (((rib + ticks.toInt()) and 2) == 0) SILVER else STEEL_DARK,
            )
        }
        // Two braided sine strands up to the head; the lower the integrity, the more pixels fray.
        for (px in trackLeft until head) {
            // Both strands follow the sign of one sine wave, one pixel above or below the centre
            // line in opposite directions, so they cross wherever the sign changes; ticks scroll
            // the wave.
            val wave = sin((px - trackLeft) * 0.58 + ticks * 0.31)
            val centreY = top + 5
            val yA = centreY + if (wave >= 0.0) 1 else 0
            val yB = centreY - if (wave >= 0.0) 1 else 0
            // A fixed hash of position and integrity decides per pixel whether the thread is
            // intact; roughly continuity percent of pixels pass, and the pattern reshuffles when
            // integrity changes.
            val stable = Math.floorMod(px * 37 + menu.integrity * 11, 100) < continuity
            // Broken pixels of the upper strand still flash every seventh pixel, shifting with
            // ticks, so the damage flickers.
            if (stable || (px + ticks.toInt()) % 7 == 0) {
                g.fill(px, yA - 1, px + 1, yA + 2, withAlpha(auraRgb, 54))
                g.fill(px, yA, px + 1, yA + 1, filament)
            }
            if (stable || Math.floorMod(px * 19 + 13, 100) < continuity) {
                g.fill(px, yB, px + 1, yB + 1, if (px % 5 == 0) core else filament)
            }
            // Every sixth broken pixel draws a fraying fibre two pixels off the centre line,
            // alternating above and below per group of six.
            if (!stable && px % 6 == 0) {
                val fray = if ((px / 6 and 1) == 0) 1 else -1
                g.fill(px, centreY + fray * 2, px + 1, centreY + fray * 2 + 1, withAlpha(filament, 145))
            }
        }
        // The brass clamp sits at the head, held inside the track.
        val clampX = head.coerceIn(trackLeft, trackRight)
        g.fill(clampX - 2, top + 1, clampX + 3, bottom - 1, SHADOW_BLACK)
        g.fill(clampX - 1, top + 1, clampX + 2, bottom - 1, BRASS_DARK)
        g.fill(clampX, top + 2, clampX + 1, bottom - 2, BRASS_LIGHT)
        g.fill(clampX - 3, top + 2, clampX + 4, top + 3, SILVER)
        g.fill(clampX - 3, bottom - 3, clampX + 4, bottom - 2, STEEL_DARK)
        if (((ticks.toInt() / 4) and 1) == 0) g.fill(clampX, top + 3, clampX + 1, top + 4, core)
        // Two rivets on the top edge of the bar frame.
        for ((rx, ry) in listOf(1 to 1, PANEL_WIDTH - 11 to 1)) {
            g.fill(left + rx, top + ry, left + rx + 2, top + ry + 2, SHADOW_BLACK)
            g.fill(left + rx, top + ry, left + rx + 1, top + ry + 1, SILVER)
        }
    }

    private fun drawPowderFlask(
        g: GuiGraphics,
        baseX: Int,
        baseY: Int,
        fraction: Double,
        ticks: Double,
    ) {
        val left = baseX + POWDER_X
        val top = baseY + POWDER_Y
        val right = left + POWDER_WIDTH
        val bottom = top + POWDER_HEIGHT
        // The powder column is 65 pixels tall; fraction 0.75 fills round(48.75) = 49 pixels. An
        // empty flask returns here, which also skips the glass foreground.
        val filled = (POWDER_HEIGHT * fraction.coerceIn(0.0, 1.0)).roundToInt()
        if (filled <= 0) return
        // Powder bed with a shallow heap, scattered grains and two twinkling crystals.
        val surface = bottom - filled
        // The dark bed starts 2 pixels below the surface but never below the last row, so a thin
        // layer still shows one line.
        val bedTop = (surface + 2).coerceAtMost(bottom - 1)
        g.fill(left, bedTop, right, bottom, POWDER_DARK)
        if (bedTop + 1 < bottom) g.fill(left + 1, bedTop + 1, right - 1, bottom, POWDER)
        val centre = POWDER_WIDTH / 2
        for (column in 0 until POWDER_WIDTH) {
            // Each column sits one pixel lower per 5 columns from the centre (12), so column 0 is
            // 2 pixels lower and the heap peaks in the middle.
            val heap = abs(column - centre) / 5
            val columnTop = (surface + heap).coerceAtMost(bottom - 1)
            g.fill(left + column, columnTop, left + column + 1, (columnTop + 2).coerceAtMost(bottom), POWDER_EDGE)
        }
        for (i in 0 until 22) {
            // Grain columns shift with burnPermille / 23, so grains move as the fuel burns; the
            // depth modulus is held at least 1 so a thin layer cannot divide by zero.
            val px = left + 1 + (i * 7 + menu.burnPermille / 23) % (POWDER_WIDTH - 2)
            val depth = (i * 11 + i * i) % (bottom - surface - 4).coerceAtLeast(1)
            val py = surface + 3 + depth
            if (py < bottom) g.fill(px, py, (px + if (i % 5 == 0) 2 else 1).coerceAtMost(right - 1), py + 1, POWDER_GRAIN)
        }
        // The two crystals switch between light and dark amethyst every 6 ticks.
        val twinkle = if (((ticks.toInt() / 6) and 1) == 0) AMETHYST_LIGHT else AMETHYST
        for (i in 0 until 2) {
            val px = left + 4 + (i * 13 + 3) % (POWDER_WIDTH - 7)
            val depth = (i * 19 + 5) % (bottom - surface - 5).coerceAtLeast(1)
            val py = surface + 3 + depth
            if (py < bottom) g.fill(px, py, px + 1, py + 1, twinkle)
        }
        drawPowderFlaskForeground(g, baseX, baseY)
    }

    /**
     * Glass edges and the two brass bands drawn over the powder.
     */
    private fun drawPowderFlaskForeground(
        g: GuiGraphics,
        baseX: Int,
        baseY: Int,
    ) {
        g.fill(baseX + 21, baseY + POWDER_Y - 1, baseX + 22, baseY + POWDER_Y + POWDER_HEIGHT + 1, SILVER)
        g.fill(baseX + 23, baseY + POWDER_Y, baseX + 24, baseY + POWDER_Y + POWDER_HEIGHT - 1, GLASS_HIGHLIGHT)
        g.fill(baseX + 46, baseY + POWDER_Y - 1, baseX + 47, baseY + POWDER_Y + POWDER_HEIGHT + 1, IRON)
        for (yy in intArrayOf(42, 78)) {
            g.fill(baseX + 15, baseY + yy, baseX + 53, baseY + yy + 5, STEEL_DARK)
            g.fill(baseX + 15, baseY + yy, baseX + 53, baseY + yy + 1, SILVER)
            g.fill(baseX + 15, baseY + yy + 4, baseX + 53, baseY + yy + 5, IRON)
            g.fill(baseX + 19, baseY + yy + 1, baseX + 49, baseY + yy + 3, BRASS_DARK)
        }
    }

    private fun drawBloodFlask(
        g: GuiGraphics,
        baseX: Int,
        baseY: Int,
        fraction: Double,
        ticks: Double,
    ) {
        val left = baseX + BLOOD_X
        val top = baseY + BLOOD_Y
        val right = left + BLOOD_WIDTH
        val bottom = top + BLOOD_HEIGHT
        // The blood column is 41 pixels tall; integrity 50 fills round(20.5) = 21 pixels, and
        // integrity 0 draws nothing.
        val filled = (BLOOD_HEIGHT * fraction.coerceIn(0.0, 1.0)).roundToInt()
        if (filled <= 0) return
        // Per-column ripple on the surface, then highlights and rising bubbles.
        val surface = bottom - filled
        for (column in 0 until BLOOD_WIDTH) {
            // Columns whose position plus ticks / 5, taken modulo 7, falls in 2..4 reach the
            // surface while the rest sit one pixel lower; the ripple shifts one column every 5
            // ticks.
            val wave = if (((column + (ticks / 5.0).toInt()) % 7) in 2..4) 0 else 1
            val liquidTop = (surface + wave).coerceAtMost(bottom - 1)
            g.fill(left + column, liquidTop, left + column + 1, bottom, BLOOD_DARK)
            // The lighter interior only covers columns 2..19, leaving a dark rim against the
            // glass.
            if (column in 2..BLOOD_WIDTH - 3) g.fill(left + column, liquidTop + 2, left + column + 1, bottom - 1, BLOOD)
        }
        g.fill(left + 1, surface, right - 1, surface + 1, BLOOD_SURFACE)
        g.fill(left + 3, surface + 1, right - 4, surface + 2, BLOOD_HIGHLIGHT)
        for (i in 0 until 5) {
            val px = left + 3 + (i * 7 + 2) % (BLOOD_WIDTH - 6)
            // Bubbles rise one pixel every 4 ticks and wrap within the liquid depth; those within
            // 2 pixels of the surface are hidden.
            val depth = (ticks.toInt() / 4 + i * 13) % (bottom - surface - 5).coerceAtLeast(1)
            val py = bottom - 3 - depth
            if (py > surface + 2) g.fill(px, py, px + 1, py + 1, BLOOD_BUBBLE)
        }
        g.fill(left + 2, surface + 3, left + 3, bottom - 2, BLOOD_GLASS_LIGHT)
    }

    /**
     * Faint pulsing lines across the chamber while no procedure is running.
     */
    private fun drawDormantChamber(
        g: GuiGraphics,
        ticks: Double,
    ) {
        val pulse = if (((ticks.toInt() / 12) and 1) == 0) DEAD_FIBRE else DEAD_FIBRE_DARK
        for (i in 0 until 6) {
            val yy = 46 + i * 15
            g.fill(90, yy, 188, yy + 1, pulse)
        }
    }

    /**
     * Overlay while the procedure waits for a jar: header, message and a countdown rail.
     */
    private fun drawJarWarning(g: GuiGraphics) {
        val left = 76
        val top = 34
        val right = 202
        val bottom = 135
        // Dark backdrop with a steel and iron frame.
        g.fill(left, top, right, bottom, WARNING_BACKDROP)
        g.fill(left, top, right, top + 2, WARNING_STEEL)
        g.fill(left, bottom - 2, right, bottom, IRON)
        g.fill(left, top, left + 2, bottom, WARNING_STEEL)
        g.fill(right - 2, top, right, bottom, IRON)
        for (x in left + 5 until right - 4 step 11) g.fill(x, top + 3, x + 2, top + 4, BRASS_DARK)

        val header = Component.translatable("screen.hexlove.vivisector.jar_warning_header")
        val headerWidth = font.width(header).coerceAtLeast(1)
        // The header shrinks to fit 116 pixels and never grows; a 145-pixel header gets scale 0.8.
        // Drawing at minus half its width after translating to x 139 centres it.
        val headerScale = min(1.0f, 116.0f / headerWidth)
        g.pose().pushPose()
        g.pose().translate(139.0f, 41.0f, 0.0f)
        g.pose().scale(headerScale, headerScale, 1.0f)
        g.drawString(font, header, -headerWidth / 2, 0, WARNING_TEXT, false)
        g.pose().popPose()
        val stack = menu.slots.getOrNull(1)?.item
        // With a jar in slot 1 but slot 2 still occupied, the overlay asks to clear the output
        // instead of asking for a jar.
        val jarPresent = stack != null && stack.`is`(HexloveItems.AMETHYST_JAR.value)
        val outputStack = menu.slots.getOrNull(2)?.item
        val outputClear = outputStack == null || outputStack.isEmpty
        val messageKey =
            if (jarPresent && !outputClear) {
                "screen.hexlove.vivisector.clear_output_warning"
            } else {
                "screen.hexlove.vivisector.jar_warning"
            }
        // The message wraps at 112 pixels; only the first 4 lines are drawn, each centred in the
        // panel.
        val list = font.split(Component.translatable(messageKey), 112)
        val lines = list.take(4)
        var lineY = 61
        for (line in lines) {
            val lineWidth = font.width(line)
            g.drawString(font, line, 72 + (134 - lineWidth) / 2, lineY, THREAD_IVORY, false)
            lineY += 10
        }

        // Countdown rail: segments turn red in the last quarter of the wait.
        val railX = 84
        val railY = 108
        val railWidth = 110
        // The wait is read against 300 ticks; segments are rounded up, so 150 ticks lights 6 of 12
        // and 60 ticks lights ceil(2.4) = 3, drawn red because the share is below 0.25.
        val fraction = menu.jarWaitTicks.toDouble() / 300
        g.fill(railX - 2, railY - 2, railX + railWidth + 2, railY + 11, IRON)
        g.fill(railX, railY, railX + railWidth, railY + 7, WARNING_RAIL)
        val activeSegments = ceil(WARNING_SEGMENTS * fraction.coerceIn(0.0, 1.0)).toInt()
        for (segment in 0 until WARNING_SEGMENTS) {
            // Segment bounds split the 106 inner pixels with integer division; each segment ends
            // one pixel before the next begins, leaving a 1-pixel gap.
            val x0 = railX + 2 + segment * (railWidth - 4) / WARNING_SEGMENTS
            val x1 = railX + 1 + (segment + 1) * (railWidth - 4) / WARNING_SEGMENTS
            val colour =
                when {
                    segment >= activeSegments -> WARNING_EMPTY
                    fraction < 0.25 -> WARNING_DANGER
                    else -> WARNING_FILL
                }
            g.fill(x0, railY + 2, x1, railY + 5, colour)
        }
        // The slider moves along the whole 110-pixel rail with the remaining share.
        val sliderX = railX + (railWidth * fraction.coerceIn(0.0, 1.0)).roundToInt()
        g.fill(sliderX - 2, railY - 2, sliderX + 3, railY + 9, SILVER)
        g.fill(sliderX - 1, railY - 1, sliderX + 2, railY + 8, BRASS_DARK)
        g.fill(sliderX, railY + 2, sliderX + 1, railY + 4, AMETHYST_LIGHT)

        // Rounds up to whole seconds at 20 ticks each: 21 ticks shows 2 s, 20 shows 1 s, 0 shows 0
        // s.
        val seconds = (menu.jarWaitTicks + 19) / 20
        val countdown = Component.literal("$seconds s")
        g.drawString(
            font,
            countdown,
            72 + (134 - font.width(countdown)) / 2,
            124,
            if (fraction < 0.25) WARNING_DANGER else LABEL,
            false,
        )
    }

    private fun drawProgress(g: GuiGraphics) {
        // Counts taut nodes as set grid bits that are not jammed, against all cells minus jammed
        // ones: a 5 by 5 grid with 3 jammed and 10 taut reads 10/22.
        val taut = java.lang.Long.bitCount(menu.gridBits and menu.jammedBits.inv())
        val total = menu.gridSize * menu.gridSize - java.lang.Long.bitCount(menu.jammedBits)
        val text = "$taut/$total"
        g.fill(174, 34, 202, 45, withAlpha(IRON, 0xC0))
        g.drawString(font, text, 177, 36, THREAD_IVORY, false)
    }

    /**
     * The panel is split into two leaves 69 pixels wide (half + 2), so closed they overlap by 4
     * pixels at the centre.
     */
    private fun drawShutters(
        g: GuiGraphics,
        baseX: Int,
        baseY: Int,
        openness: Double,
    ) {
        val left = baseX + PANEL_X
        val top = baseY + PANEL_Y
        val right = left + PANEL_WIDTH
        val bottom = top + PANEL_HEIGHT
        val half = PANEL_WIDTH / 2
        // Smoothstep easing of the opening.
        val eased = openness * openness * (3.0 - 2.0 * openness)
        val travel = (eased * (half + 5)).roundToInt()
        // Two leaves slide apart, clipped to the panel.
        g.enableScissor(left, top, right, bottom)
        drawShutterHalf(g, left - travel, top, half + 2, PANEL_HEIGHT, false)
        drawShutterHalf(g, left + half - 2 + travel, top, half + 2, PANEL_HEIGHT, true)
        g.disableScissor()
        // Below 0.08 openness a latch is drawn centred on the seam, with a message chosen from the
        // abort reason.
        if (openness < 0.08) {
            val latchX = left + half - 9
            val latchY = top + 54 - 9
            g.fill(latchX - 2, latchY - 2, latchX + 20, latchY + 20, IRON)
            g.fill(latchX, latchY, latchX + 18, latchY + 18, STEEL)
            g.fill(latchX + 3, latchY + 3, latchX + 15, latchY + 15, GUNMETAL)
            g.fill(latchX + 7, latchY + 5, latchX + 11, latchY + 13, BRASS)
            // An out-of-range ordinal counts as NONE; NONE and any reason without its own text
            // show the sealed message.
            val reason = AbortReason.entries.getOrElse(menu.abortReasonOrdinal) { AbortReason.NONE }
            val warning =
                when (reason) {
                    AbortReason.OUT_OF_FUEL -> {
                        Component.translatable("screen.hexlove.vivisector.out_of_fuel")
                    }

                    AbortReason.THREAD_EVAPORATED -> {
                        Component.translatable("screen.hexlove.vivisector.thread_evaporated")
                    }

                    AbortReason.THREAD_SHATTERED -> {
                        Component.translatable("screen.hexlove.vivisector.thread_shattered")
                    }

                    else -> {
                        Component.translatable("screen.hexlove.vivisector.sealed")
                    }
                }
            val warningWidth = font.width(warning)
            // The message shrinks to fit 122 pixels and is centred on the panel's middle at left +
            // 67, 14 pixels above the bottom.
            val scale = min(1.0f, 122.0f / warningWidth.coerceAtLeast(1))
            g.pose().pushPose()
            g.pose().translate((left + 67).toFloat(), (bottom - 14).toFloat(), 0.0f)
            g.pose().scale(scale, scale, 1.0f)
            g.drawString(font, warning, -warningWidth / 2, 0, LABEL, false)
            g.pose().popPose()
        }
    }

    private fun drawShutterHalf(
        g: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        mirror: Boolean,
    ) {
        g.fill(x, y, x + width, y + height, IRON)
        g.fill(x + 2, y + 2, x + width - 2, y + height - 2, STEEL_DARK)
        g.fill(x + 4, y + 4, x + width - 4, y + height - 4, GUNMETAL)
        // Vertical ribs; both leaves share the geometry, only the seam and stroke mirror.
        for (rib in 10 until width - 4 step 13) {
            g.fill(x + rib, y + 5, x + rib + 3, y + height - 5, IRON)
            g.fill(x + rib + 1, y + 6, x + rib + 2, y + height - 6, STEEL)
        }
        // The seam sits on the leaf's inner edge: the left side of the mirrored right leaf, the
        // right side of the left leaf.
        val seam = if (mirror) x + 2 else x + width - 4
        g.fill(seam, y + 2, seam + 2, y + height - 2, BRASS_DARK)
        // Diagonal stroke across the leaf.
        val min = minOf(width - 16, height - 28)
        for (i in 0 until min) {
            val px = if (mirror) x + width - 9 - i else x + 8 + i
            g.fill(px, y + 18 + i, px + 2, y + 20 + i, BLOOD_DARK)
        }
        // One bolt head in each corner, 5 pixels in from the edges.
        for ((bx, by) in listOf(5 to 5, width - 8 to 5, 5 to height - 8, width - 8 to height - 8)) {
            g.fill(x + bx, y + by, x + bx + 3, y + by + 3, IRON)
            g.fill(x + bx, y + by, x + bx + 1, y + by + 1, SILVER)
        }
    }

    /**
     * Does not call super, so only the centred title is drawn; the base class draws labels in
     * texture-relative coordinates, which is why imageWidth centres it.
     */
    override fun renderLabels(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
    ) {
        val titleWidth = font.width(title)
        graphics.drawString(font, title, (imageWidth - titleWidth) / 2, 12, TITLE, false)
    }

    /**
     * Requires the tether, a filled graftable soul thread in slot 2, non-empty laudanum in slot 0
     * and a phase of IDLE or DONE; a missing slot gives false.
     */
    fun isTransplantReady(): Boolean {
        val thread =
            menu.slots.getOrNull(2)?.item
                ?: return false
        val fuel =
            menu.slots.getOrNull(0)?.item
                ?: return false
        return menu.hasTether &&
            thread.`is`(HexloveItems.SOUL_THREAD.value) &&
            ThreadData.isFilled(thread) &&
            ThreadData.graftable(thread) &&
            fuel.`is`(HexloveItems.LAUDANUM.value) &&
            !fuel.isEmpty &&
            (phase() == ProcedurePhase.IDLE || phase() == ProcedurePhase.DONE)
    }

    /**
     * Requires NODES, the tether, at least one taut grid bit, non-empty laudanum in slot 0 and no
     * calculation or automatic clicks pending.
     */
    fun isCalculationReady(): Boolean {
        val fuel =
            menu.slots.getOrNull(0)?.item
                ?: return false
        return phase() == ProcedurePhase.NODES &&
            menu.hasTether &&
            menu.gridBits != 0L &&
            fuel.`is`(HexloveItems.LAUDANUM.value) &&
            !fuel.isEmpty &&
            !calculationBusy()
    }

    /**
     * Busy while the calculation counts down or automatic clicks remain; this blocks manual node
     * clicks and a new calculation alike.
     */
    private fun calculationBusy(): Boolean = menu.calculationTicksRemaining > 0 || menu.automaticClicksRemaining > 0

    /**
     * The first call only records a baseline, so opening the screen mid-procedure does not replay
     * a press. Afterwards, a grid change during NODES while automatic clicks were pending on this
     * tick or the previous one is treated as an automatic press.
     */
    private fun trackAutomaticNodePress(phase: ProcedurePhase) {
        val currentGrid = menu.gridBits
        val currentAutomatic = menu.automaticClicksRemaining
        if (!gridSnapshotInitialized) {
            gridSnapshotInitialized = true
            lastGridBits = currentGrid
            lastAutomaticClicks = currentAutomatic
            return
        }
        val changed = lastGridBits xor currentGrid
        if (phase == ProcedurePhase.NODES &&
            changed != 0L &&
            (lastAutomaticClicks > 0 || currentAutomatic > 0)
        ) {
            // An automatic click changed the grid: find the cell whose touch pattern matches the
            // change and replay its pulse and pluck.
            val shape = TouchShape.entries.getOrElse(menu.touchShapeOrdinal) { TouchShape.CROSS }
            // Cells are searched row by row and the first non-jammed cell whose touch mask, minus
            // jammed bits, equals the change exactly is replayed; if the change matches no single
            // cell, nothing plays.
            l1@ for (cy in 0 until menu.gridSize) {
                for (cx in 0 until menu.gridSize) {
                    if (menu.jammedBits and NodeTouch.cellIndex(cx, cy) != 0L) continue
                    val touched = NodeTouch.cellsTouched(shape, cx, cy, menu.gridSize, menu.procedureSeed)
                    // cellsTouched yields bit masks, which are ORed into one mask before comparing
                    // with the XOR of the old and new grid.
                    val mask = touched.fold(0L) { acc, bit -> acc or bit } and menu.jammedBits.inv()
                    if (mask == changed) {
                        val level = minecraft?.level
                        val time = level?.gameTime ?: 0L
                        nodeField.pulse(
                            cx,
                            cy,
                            shape,
                            menu.gridSize,
                            menu.jammedBits,
                            menu.procedureSeed,
                            time.toDouble(),
                        )
                        // The replayed pluck is quieter than a manual one (0.72 against 0.85) and
                        // pitched to 0.92 of it.
                        playUi(HexloveSounds.SOUL_THREAD_NODE_PLUCK.value, 0.72f, pluckPitch() * 0.92f)
                        break@l1
                    }
                }
            }
        }
        // The snapshot is refreshed on every call, matched or not, so each grid change is examined
        // exactly once.
        lastGridBits = currentGrid
        lastAutomaticClicks = currentAutomatic
    }

    /**
     * An out-of-range ordinal from the menu is treated as IDLE.
     */
    private fun phase(): ProcedurePhase = ProcedurePhase.entries.getOrElse(menu.phaseOrdinal) { ProcedurePhase.IDLE }

    /**
     * Replaces the alpha byte of a colour, clamping the alpha to 0..255.
     */
    private fun withAlpha(
        colour: Int,
        alpha: Int,
    ): Int = (colour and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)

    /**
     * Positions and sizes are in texture pixels relative to the GUI origin; colours are ARGB ints.
     */
    private companion object {
        val GUI_TEXTURE = Hexlove.id("textures/gui/vivisector.png")
        private const val TEXTURE_WIDTH = 276
        private const val TEXTURE_HEIGHT = 238
        private const val PANEL_X = 72
        private const val PANEL_Y = 30
        private const val PANEL_WIDTH = 134
        private const val PANEL_HEIGHT = 109
        private const val THREAD_BAR_X = 76
        private const val THREAD_BAR_Y = 2
        private const val THREAD_BAR_WIDTH = 126
        private const val THREAD_BAR_HEIGHT = 10
        private const val POWDER_X = 22
        private const val POWDER_Y = 33
        private const val POWDER_WIDTH = 24
        private const val POWDER_HEIGHT = 65
        private const val BLOOD_X = 227
        private const val BLOOD_Y = 62
        private const val BLOOD_WIDTH = 22
        private const val BLOOD_HEIGHT = 41
        private const val TRANSPLANT_X = PANEL_X
        private const val TRANSPLANT_Y = 142
        private const val TRANSPLANT_WIDTH = 134
        private const val TRANSPLANT_HEIGHT = 13
        private const val CALCULATION_X = 232
        private const val CALCULATION_Y = 153
        private const val CALCULATION_WIDTH = 38
        private const val CALCULATION_HEIGHT = 77
        // Heart hits are sent every 4 active ticks.
        private const val HIT_REPORT_INTERVAL = 4
        // Number of countdown segments on the jar warning rail.
        private const val WARNING_SEGMENTS = 12

        /** Ticks between jar alarms during the countdown. */
        private const val JAR_ALARM_INTERVAL_TICKS = 30

        /** 0.7 s urgent strobe inside the last quarter of the handover window. */
        private const val JAR_ALARM_URGENT_TICKS = 14

        /** Low-fuel warning band in whole laudanum units; re-armed by refilling past the band. */
        private const val LOW_FUEL_UNITS = 3
        private const val LOW_FUEL_REARM_UNITS = 6

        /** Powder-flow sound interval while a calculation runs (ticks, plus jitter). */
        private const val POWDER_FLOW_INTERVAL_MIN = 12
        private const val POWDER_FLOW_INTERVAL_JITTER = 8

        /** Ambient sound interval (ticks, plus jitter). */
        private const val AMBIENT_INTERVAL_MIN = 200
        private const val AMBIENT_INTERVAL_JITTER = 200
        // The literals exceed Int range as unsigned hex, so toInt() keeps the full alpha byte as a
        // negative Int.
        private const val IRON = 0xFF050607.toInt()
        private const val GUNMETAL = 0xFF1B1E20.toInt()
        private const val STEEL_DARK = 0xFF292C2D.toInt()
        private const val STEEL = 0xFF555756.toInt()
        private const val SILVER = 0xFF85827B.toInt()
        private const val BRASS_DARK = 0xFF563719.toInt()
        private const val BRASS = 0xFF95662D.toInt()
        private const val BRASS_LIGHT = 0xFFC28B42.toInt()
        private const val GLASS = 0xFF111214.toInt()
        private const val BLOOD = 0xFF7D1F27.toInt()
        private const val BLOOD_DARK = 0xFF4F171A.toInt()
        private const val BLOOD_SURFACE = 0xFFB04A50.toInt()
        private const val BLOOD_HIGHLIGHT = 0xFF7E2A32.toInt()
        private const val BLOOD_BUBBLE = 0xFFD17170.toInt()
        // Alpha 0x55 makes the glass streak tint the liquid under it instead of covering it.
        private const val BLOOD_GLASS_LIGHT = 0x557F7770
        private const val POWDER_DARK = 0xFF180F1C.toInt()
        private const val POWDER = 0xFF3D2445.toInt()
        private const val POWDER_EDGE = 0xFF684078.toInt()
        private const val POWDER_GRAIN = 0xFF08070A.toInt()
        private const val GLASS_HIGHLIGHT = 0xFF333039.toInt()
        private const val AMETHYST = 0xFF713E8B.toInt()
        private const val AMETHYST_LIGHT = 0xFFB66BD1.toInt()
        private const val THREAD_IVORY = 0xFFC7B8A0.toInt()
        private const val DEAD_FIBRE = 0xFF292725.toInt()
        private const val DEAD_FIBRE_DARK = 0xFF1B1A19.toInt()
        private const val TITLE = 0xFFBEB8AC.toInt()
        private const val LABEL = 0xFF827D74.toInt()
        // Alpha 0xF0 leaves the backdrop nearly opaque, with the panel faintly showing through.
        private const val WARNING_BACKDROP = 0xF00A0809.toInt()
        private const val WARNING_STEEL = 0xFF5A5550.toInt()
        private const val WARNING_TEXT = 0xFFD5B89B.toInt()
        private const val WARNING_RAIL = 0xFF171416.toInt()
        private const val WARNING_FILL = 0xFF9A692C.toInt()
        private const val WARNING_EMPTY = 0xFF2B2524.toInt()
        private const val WARNING_DANGER = 0xFFA62B33.toInt()
        private const val SHADOW_BLACK = 0xFF030405.toInt()
        private const val THREAD_TRACK = 0xFF090A0C.toInt()
    }
}
