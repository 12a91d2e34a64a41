/*
 * Client-side screen for the weaver machine: it draws a glass panel of drifting soul threads, an
 * instability waveform, docking clamps, a shard siphon and closing shutters, and has two buttons
 * that send inject and weave requests. Each client tick, m_181908_ compares the menu's phase,
 * reservoir size, feedback serial and three machine slots with the values saved on the previous
 * tick. It turns any differences into countdown timers and UI sounds. The draw methods read those
 * timers together with game time plus partial tick, so animations move smoothly between ticks. In
 * read phase the panel shows a scrollable spell description built from the core slot instead of
 * threads.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.systems.RenderSystem

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.client.weaver.WeaverActionButton
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.menu.WeaverMenu
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.WovenThread

import java.util.Locale

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.network.chat.Style
import net.minecraft.network.chat.TextColor
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/**
 * The fields below hold animation state only; machine data is read from the menu and
 * ClientWeaverReservoir on each tick or frame.
 */
class WeaverScreen(menu: WeaverMenu, inventory: Inventory, title: Component) :
    AbstractContainerScreen<WeaverMenu>(menu, inventory, title) {

    /**
     * Counts client ticks since opening; it drives the flashing, the shaking and the per-tick
     * grain noise of the instability strand.
     */
    private var screenTicks = 0
    /**
     * False until the first tick, which records the reservoir size as a baseline so threads
     * already present do not play the injection animation.
     */
    private var reservoirInitialised = false
    private var lastReservoirSize = 0
    /**
     * Countdown for the flight of the newest reservoir thread; injectedThread is the thread drawn
     * in flight.
     */
    private var injectionTicks = 0
    private var injectedThread: WovenThread? = null
    /**
     * Countdown for the rejection flash; while it is above zero the instability strand is forced
     * to full.
     */
    private var rejectionTicks = 0
    private var shardWarningTicks = 0
    /**
     * -1 means no baseline has been taken yet; see the feedback check in m_181908_.
     */
    private var lastFeedbackSerial = -1
    /**
     * Phase seen on the previous tick, used to detect the start and end of weaving.
     */
    private var lastPhase = PHASE_IDLE
    /**
     * Per machine slot, from 0 to 1: how far the clamps and backlight have faded in, stepped by
     * DOCK_SPEED each tick.
     */
    private val dockProgress = FloatArray(MACHINE_SLOT_COUNT)
    /**
     * Per-slot countdown from DOCK_PULSE_TICKS after a slot's contents change; it drives the
     * outline and backlight flare.
     */
    private val dockPulseTicks = IntArray(MACHINE_SLOT_COUNT)
    /**
     * Copies of each slot's stack at its last change, compared with the live stack to spot
     * changes.
     */
    private val lastMachineStacks = Array(MACHINE_SLOT_COUNT) { ItemStack.f_41583_ }
    private var docksInitialised = false
    /**
     * Reservoir size captured when weaving starts, so the shard animation keeps its count during
     * the weave; 0 outside weaving.
     */
    private var weaveShardVisualCount = 0
    /**
     * Number of shard launches already chimed during the current weave.
     */
    private var launchedShardSounds = 0
    /**
     * Pixel offset of the description text; its upper bound is enforced when the text is drawn.
     */
    private var descriptionScroll = 0

    /**
     * Sizes the screen to the texture; the other two assignments set inherited offsets, and the
     * second stays 89 pixels above the bottom edge so it follows TEXTURE_HEIGHT.
     */
    init {
        f_97726_ = TEXTURE_WIDTH
        f_97727_ = TEXTURE_HEIGHT
        f_97730_ = 47
        f_97731_ = TEXTURE_HEIGHT - 89
    }

    /**
     * Adds the inject and weave buttons relative to the screen origin, gated by canInject and
     * canStartWeave. A click sends button id 1 for inject or 2 for weave, together with this
     * menu's container id. The safe calls turn a click into a no-op if the client or its handler
     * is missing.
     */
    override fun m_7856_() {
        super.m_7856_()
        m_142416_(
            WeaverActionButton(
                f_97735_ + INJECT_X,
                f_97736_ + INJECT_Y,
                INJECT_WIDTH,
                INJECT_HEIGHT,
                WeaverActionButton.Kind.INJECT,
                { canInject() },
                {
                    f_96541_?.f_91072_?.m_105208_(
                        f_97732_.f_38840_,
                        1,
                    )
                },
            )
        )
        m_142416_(
            WeaverActionButton(
                f_97735_ + WEAVE_X,
                f_97736_ + WEAVE_Y,
                WEAVE_WIDTH,
                WEAVE_HEIGHT,
                WeaverActionButton.Kind.WEAVE,
                { canStartWeave() },
                {
                    f_96541_?.f_91072_?.m_105208_(
                        f_97732_.f_38840_,
                        2,
                    )
                },
            )
        )
    }

    /**
     * Per-tick sync that turns differences from the previous tick into timers and sounds. Dock
     * states update first, then reservoir growth, timer decay, server feedback, weave phase edges
     * and the shard chime. lastPhase is stored last so the edge checks still see the old phase.
     */
    override fun m_181908_() {
        super.m_181908_()
        screenTicks++
        val reservoir = reservoir()
        val phase = f_97732_.phase

        updateDockStates(phase)
        // The first tick only records a baseline.
        if (!reservoirInitialised) {
            reservoirInitialised = true
            lastReservoirSize = reservoir.size
        } else if (reservoir.size > lastReservoirSize) {
            injectedThread = reservoir.lastOrNull()
            injectionTicks = INJECTION_DURATION_TICKS
            playUi(
                HexloveSounds.SOUL_THREAD_DOCK.value,
                volume = 0.78F,
                pitch = 1.06F,
            )
            lastReservoirSize = reservoir.size
        } else if (reservoir.size < lastReservoirSize) {
            // The reservoir shrank; resync without animating.
            lastReservoirSize = reservoir.size
        }
        // Timers decay after being set, so an injection set on this tick starts drawing at 33.
        if (injectionTicks > 0) injectionTicks--
        if (rejectionTicks > 0) rejectionTicks--
        if (shardWarningTicks > 0) shardWarningTicks--

        val serial = f_97732_.feedbackSerial
        // The serial changes whenever the menu reports new feedback. The first tick only stores
        // it, so feedback raised before the screen opened is not replayed. Codes other than 2 and
        // 3 only update the stored serial.
        if (lastFeedbackSerial < 0) {
            lastFeedbackSerial = serial
        } else if (serial != lastFeedbackSerial) {
            when (f_97732_.feedbackCode) {
                2 -> {
                    rejectionTicks = REJECTION_DURATION_TICKS
                    playUi(
                        HexloveSounds.VIVISECTOR_NODE_JAM.value,
                        volume = 0.92F,
                        pitch = 0.72F,
                    )
                }
                3 -> {
                    shardWarningTicks = SHARD_WARNING_DURATION_TICKS
                    playUi(
                        HexloveSounds.VIVISECTOR_FUEL_LOW.value,
                        volume = 0.72F,
                        pitch = 1.13F,
                    )
                }
            }
            lastFeedbackSerial = serial
        }

        // The start of a weave freezes the shard count from the reservoir and resets the chime
        // counter, and the end of a weave clears both; each edge plays its own sound.
        if (phase == PHASE_WEAVING && lastPhase != PHASE_WEAVING) {
            weaveShardVisualCount = reservoir.size
            launchedShardSounds = 0
            playUi(
                HexloveSounds.VIVISECTOR_SHUTTERS.value,
                volume = 0.82F,
                pitch = 0.88F,
            )
        } else if (phase != PHASE_WEAVING && lastPhase == PHASE_WEAVING) {
            weaveShardVisualCount = 0
            launchedShardSounds = 0
            playUi(
                HexloveSounds.AMETHYST_HEART_RESONATE.value,
                volume = 0.75F,
                pitch = 1.12F,
            )
        }
        tickShardSiphonAudio(phase)
        lastPhase = phase
    }

    /**
     * Eases each slot's dock progress toward 1 when the slot is occupied and toward 0 when it is
     * empty, and starts a pulse and a docking sound when its stack changes. On the first call,
     * progress snaps to the target and stacks are only recorded, so opening the screen neither
     * animates nor plays sounds.
     */
    private fun updateDockStates(phase: Int) {
        for (slot in 0 until MACHINE_SLOT_COUNT) {
            val stack = f_97732_.f_38839_.getOrNull(slot)?.m_7993_() ?: ItemStack.f_41583_
            val occupied = !stack.m_41619_()
            val target = if (occupied) 1F else 0F
            dockProgress[slot] = approach(dockProgress[slot], target, DOCK_SPEED)
            if (dockPulseTicks[slot] > 0) dockPulseTicks[slot]--

            if (!docksInitialised) {
                dockProgress[slot] = target
                lastMachineStacks[slot] = stack.m_41777_()
                continue
            }

            val previous = lastMachineStacks[slot]
            // A change is a different item, count or tag; tags are compared with equals, so an
            // equal copy does not count as a change.
            val changed = previous.m_41720_() != stack.m_41720_()
                    || previous.m_41613_() != stack.m_41613_()
                    || previous.m_41783_() != stack.m_41783_()
            if (changed) {
                dockPulseTicks[slot] = DOCK_PULSE_TICKS
                // Sounds play only when something arrives outside weaving; emptying a slot still
                // pulses, silently.
                if (phase != PHASE_WEAVING && occupied) {
                    when (slot) {
                        0 -> playUi(
                            HexloveSounds.SOUL_THREAD_DOCK.value,
                            volume = 0.48F,
                            pitch = 0.88F,
                        )
                        1 -> playUi(
                            HexloveSounds.SOUL_THREAD_DOCK.value,
                            volume = 0.42F,
                            pitch = 1.08F,
                        )
                        // Pitch rises with the stack count, capped at 16: a count of 4 gives
                        // 0.965, and 16 or more gives 1.10.
                        2 -> playUi(
                            SoundEvents.f_144243_,
                            volume = 0.38F,
                            pitch = 0.92F + stack.m_41613_().coerceAtMost(16) / 16F * 0.18F,
                        )
                    }
                }
                lastMachineStacks[slot] = stack.m_41777_()
            }
        }
        // Set after the loop so all three slots get their first-call baseline.
        docksInitialised = true
    }

    /**
     * Plays one rising chime on each tick in which a new shard has launched. The launch timing
     * matches drawShardSiphon: shard i launches at weaveProgress SHARD_LAUNCH_START + i *
     * SHARD_LAUNCH_STAGGER.
     */
    private fun tickShardSiphonAudio(phase: Int) {
        if (phase != PHASE_WEAVING || weaveShardVisualCount <= 0) return
        val shardCount = weaveShardVisualCount.coerceAtMost(MAX_VISUAL_SHARDS)
        // Example: weaveProgress 8 gives (8 - 2) / 3 + 1 = 3 launched, capped at the visual shard
        // count of at most 6.
        val launched = if (f_97732_.weaveProgress < SHARD_LAUNCH_START) 0
        else ((f_97732_.weaveProgress - SHARD_LAUNCH_START) / SHARD_LAUNCH_STAGGER + 1)
            .coerceIn(0, shardCount)
        // If several shards launch between ticks, only the newest chimes and the counter jumps to
        // the total.
        if (launched <= launchedShardSounds) return

        // One chime per newly launched shard, rising in pitch.
        val currentShard = launched - 1
        // Example: shard index 2 plays at pitch 0.92 + 0.11 = 1.03.
        playUi(
            SoundEvents.f_144243_,
            volume = 0.22F,
            pitch = (0.92F + currentShard * 0.055F).coerceAtMost(1.34F),
        )
        launchedShardSounds = launched
    }

    /**
     * Moves current toward target by at most step, snapping to the target when within one step so
     * it cannot overshoot. With step 0.16, a slot goes from 0 to 1 in seven ticks: six steps reach
     * 0.96, then it snaps.
     */
    private fun approach(current: Float, target: Float, step: Float): Float {
        return when {
            abs(target - current) <= step -> target
            current < target -> current + step
            else -> current - step
        }
    }

    /**
     * Draw order: dimmed background, the inherited container rendering with the background layer
     * and slots, the foreground machinery above the items, then the hovered-item tooltip and the
     * empty-slot hint.
     */
    override fun m_88315_(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        m_280273_(graphics)
        super.m_88315_(graphics, mouseX, mouseY, partialTick)
        drawForegroundMachinery(graphics, partialTick)
        m_280072_(graphics, mouseX, mouseY)
        drawEmptySlotTooltip(graphics, mouseX, mouseY)
    }

    /**
     * Background layer, drawn under the slot items: the texture, then overlays from back to front,
     * so the rejection light sits under the threads and the glass over them. now is game time plus
     * partial tick, or only the partial tick when there is no world.
     */
    override fun m_7286_(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        graphics.m_280163_(GUI_TEXTURE, f_97735_, f_97736_, 0F, 0F, f_97726_, f_97727_, TEXTURE_WIDTH, TEXTURE_HEIGHT)

        val gameTime = f_96541_?.f_91073_?.m_46467_()?.toDouble() ?: 0.0
        val now = gameTime + partialTick
        drawSlotBacklights(graphics, now)
        drawRejectionLight(graphics, now)
        drawReservoir(graphics, now)
        drawGlassSurface(graphics, now)
        drawCoreConduit(graphics, now)
        drawPowerCircuit(graphics, now)
        drawShardSiphon(graphics, now)
        drawInstabilityThread(graphics, now)
        drawShardFeed(graphics)
    }

    /**
     * Overridden as a no-op; all text on this screen is drawn by the methods below.
     */
    override fun m_280003_(graphics: GuiGraphics, mouseX: Int, mouseY: Int) = Unit

    /**
     * On close, drops the cached client reservoir for this weaver's position, if there is one.
     */
    override fun m_7861_() {
        super.m_7861_()
        f_97732_.weaverPos?.let(ClientWeaverReservoir::clear)
    }

    /**
     * Per-slot glow that fades in with dock progress, breathes on a sine offset per slot and
     * flares while a change pulse runs. Example at full dock with breath 0.5 and a fresh pulse: 18
     * + 9 + 78 = 105, under the 116 cap.
     */
    private fun drawSlotBacklights(graphics: GuiGraphics, now: Double) {
        for (slot in 0 until MACHINE_SLOT_COUNT) {
            val progress = dockProgress[slot].toDouble().coerceIn(0.0, 1.0)
            if (progress <= 0.001) continue

            val stack = f_97732_.f_38839_.getOrNull(slot)?.m_7993_() ?: ItemStack.f_41583_
            val colour = dockColour(slot, stack)
            val pulse = dockPulseTicks[slot] / DOCK_PULSE_TICKS.toDouble()
            val breath = (sin(now * 0.15 + slot * 1.7) + 1.0) * 0.5
            val alpha = ((18 + breath * 18 + pulse * 78) * progress).roundToInt()
            val (slotX, slotY) = machineSlotPosition(slot)
            val x = f_97735_ + slotX
            val y = f_97736_ + slotY

            // Backlight, top highlight, bottom rim and a moving scanline.
            graphics.m_280509_(x, y, x + 16, y + 16, withAlpha(colour, alpha.coerceIn(0, 116)))
            graphics.m_280509_(x + 2, y + 2, x + 14, y + 3, withAlpha(mixRgb(colour, 0xF2EAF5, 0.35), alpha / 2))
            graphics.m_280509_(x + 2, y + 13, x + 14, y + 14, withAlpha(colour, alpha / 3))
            // The scanline walks down rows 3 to 12 of the slot, one row per 2.5 ticks, with each
            // slot offset by 4 rows.
            val scanY = y + 3 + Math.floorMod((now / 2.5).toInt() + slot * 4, 10)
            graphics.m_280509_(x + 3, scanY, x + 13, scanY + 1, withAlpha(colour, (alpha * 0.34).roundToInt()))

            // Shard slot holding Items.f_151049_ only: 1 to 4 items light one corner, 5 to 8 light
            // two, and 13 or more light all four. Bit 0 of the facet index picks the right column,
            // and facets 2 and 3 form the bottom row.
            if (slot == 2 && stack.m_150930_(Items.f_151049_)) {
                // One lit corner facet per four shards, up to four.
                val litFacets = ((stack.m_41613_() + 3) / 4).coerceAtMost(4)
                for (facet in 0 until 4) {
                    val fx = x + if (facet and 1 == 0) 2 else 13
                    val fy = y + if (facet < 2) 2 else 13
                    graphics.m_280509_(
                        fx,
                        fy,
                        fx + 1,
                        fy + 1,
                        if (facet < litFacets) AMETHYST_CORE
                        else withAlpha(AMETHYST_DARK, 120),
                    )
                }
            }
        }
    }

    /**
     * The shard slot always uses AMETHYST_LIGHT. The other slots take the colour of the spell's
     * core thread, else the thread from Spell.fromJar, else THREAD_VIOLET.
     */
    private fun dockColour(slot: Int, stack: ItemStack): Int {
        if (slot == 2) return AMETHYST_LIGHT
        val spell = Spell.of(stack)
        val thread = spell?.core ?: Spell.fromJar(stack)
        return if (thread != null) threadColour(thread) else THREAD_VIOLET
    }

    /**
     * Slot positions relative to the screen origin; any index above 1 maps to the shard slot.
     */
    private fun machineSlotPosition(slot: Int): Pair<Int, Int> {
        // Core and modifier on the left, shard feed on the right.
        return when (slot) {
            0 -> 29 to 45
            1 -> 29 to 86
            else -> 213 to 45
        }
    }

    /**
     * Draws the threads clipped to the panel inset by 7 pixels, or the spell description in read
     * phase. While weaving, all threads slide toward panel point (57, 74). In idle phase, a newly
     * injected thread is left out of the drift loop and drawn flying from (55, 108) to its resting
     * spot.
     */
    private fun drawReservoir(graphics: GuiGraphics, now: Double) {
        if (isReadMode()) {
            drawSpellDescription(graphics)
            return
        }

        val threads = displayedThreads()
        if (threads.isEmpty()) return

        val left = f_97735_ + 64 + 7
        val top = f_97736_ + 34 + 7
        val right = f_97735_ + 64 + 128 - 7
        val bottom = f_97736_ + 34 + 105 - 7
        graphics.m_280588_(left, top, right, bottom)

        val weaving = f_97732_.phase == PHASE_WEAVING
        val weaveProgress = (f_97732_.weaveProgress / WEAVE_DURATION.toDouble()).coerceIn(0.0, 1.0)
        // Convergence starts at 4% of the weave and completes at 62%: with WEAVE_DURATION 60 that
        // runs from tick 2.4 to about tick 37, eased by smoothstep.
        val convergence = if (weaving) {
            smoothstep(((weaveProgress - 0.04) / 0.58).coerceIn(0.0, 1.0))
        } else {
            0.0
        }
        // The last thread counts as fresh only while the injection timer runs and the live
        // reservoir, rather than the core-slot fallback, has entries.
        val freshIndex = if (injectionTicks > 0 && reservoir().isNotEmpty()) {
            threads.lastIndex
        } else {
            -1
        }

        threads.forEachIndexed { index, thread ->
            if (index == freshIndex && f_97732_.phase == PHASE_IDLE) return@forEachIndexed
            val (baseX, baseY) = restingPosition(index, thread, now)
            val x = lerp(baseX.toDouble(), 57.0, convergence).roundToInt()
            val y = lerp(baseY.toDouble(), 74.0, convergence).roundToInt()
            // Each thread's 12-frame loop advances every IDLE_FRAME_TICKS, offset by two frames
            // per index so neighbouring threads are out of step.
            val frame = floor(now / IDLE_FRAME_TICKS + index * 2.0).toInt().mod(THREAD_FRAMES)
            val alpha = (0.78F + (index % 3) * 0.08F).coerceAtMost(1F)
            // floorMod keeps the index non-negative even when the donor hash is negative.
            val textureIndex = Math.floorMod(thread.donor.hashCode() + index, IDLE_THREAD_TEXTURES.size)
            drawTintedThread(graphics, IDLE_THREAD_TEXTURES[textureIndex], f_97735_ + x, f_97736_ + y, frame, threadColour(thread), alpha)
        }

        if (freshIndex >= 0 && f_97732_.phase == PHASE_IDLE) {
            // Falls back to the last listed thread if injectedThread was never set.
            val thread = injectedThread ?: threads.last()
            val elapsed = INJECTION_DURATION_TICKS - injectionTicks
            val progress = smoothstep((elapsed / INJECTION_DURATION_TICKS.toDouble()).coerceIn(0.0, 1.0))
            val (targetX, targetY) = restingPosition(freshIndex, thread, now)
            val x = lerp(55.0, targetX.toDouble(), progress).roundToInt()
            val y = lerp(108.0, targetY.toDouble(), progress).roundToInt()
            // The injection sheet plays once, one frame per twelfth of the eased progress, and
            // ends on frame 11.
            val frame = (progress * THREAD_FRAMES).toInt().coerceIn(0, THREAD_FRAMES - 1)
            drawTintedThread(graphics, INJECT_THREAD_TEXTURE, f_97735_ + x, f_97736_ + y, frame, threadColour(thread), 1F)
        }

        graphics.m_280618_()
    }

    /**
     * Spreads threads over a 5 by 3 grid of cells at x 71 + 21 * column and y 43 + 27 * row, plus
     * a slow drift. Because 7 and 15 share no factor, indices 0 to 14 land on distinct cells in
     * the order 0, 7, 14, 6, 13 and so on. Index 15 returns to cell 0 and overlaps index 0 apart
     * from drift.
     */
    private fun restingPosition(index: Int, thread: WovenThread, now: Double): Pair<Int, Int> {
        val cell = Math.floorMod(index * 7, 15)
        val column = cell % 5
        val row = cell / 5
        val seed = thread.donor.hashCode() * 31L + index * 97L
        // The seed picks a phase between 0 and 6.27, about one full sine period, so the threads
        // drift out of step.
        val phase = Math.floorMod(seed, 628L) / 100.0
        val driftX = sin(now * 0.021 + phase) * 1.7 + sin(now * 0.009 + phase * 0.7) * 0.8
        val driftY = cos(now * 0.017 + phase * 1.3) * 1.35
        return (71 + column * 21 + driftX.roundToInt()) to
                (43 + row * 27 + driftY.roundToInt())
    }

    /**
     * Draws one frame from a vertical strip of THREAD_FRAMES frames of 24 pixels each, multiplying
     * the texture by the colour's RGB and the given alpha. The shader colour is reset afterwards
     * so later draws are not tinted.
     */
    private fun drawTintedThread(
        graphics: GuiGraphics,
        texture: ResourceLocation,
        x: Int,
        y: Int,
        frame: Int,
        colour: Int,
        alpha: Float,
    ) {
        val red = ((colour shr 16) and 255) / 255F
        val green = ((colour shr 8) and 255) / 255F
        val blue = (colour and 255) / 255F
        RenderSystem.enableBlend()
        RenderSystem.setShaderColor(red, green, blue, alpha)
        graphics.m_280163_(texture, x, y, 0F, (frame * THREAD_HEIGHT).toFloat(), THREAD_WIDTH, THREAD_HEIGHT, THREAD_WIDTH, THREAD_HEIGHT * THREAD_FRAMES)
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F)
    }

    /**
     * Draws the glass overlay over the threads with blending on. A glint's x then swings 0 to 34
     * pixels with a sine of game time, dropping one pixel for every nine it moves.
     */
    private fun drawGlassSurface(graphics: GuiGraphics, now: Double) {
        RenderSystem.enableBlend()
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F)
        graphics.m_280163_(GLASS_OVERLAY_TEXTURE, f_97735_ + 64, f_97736_ + 34, 0F, 0F, 128, 105, 128, 105)

        // A faint glint that slowly travels across the glass.
        val travel = (((sin(now * 0.018) + 1.0) * 0.5) * 34.0).roundToInt()
        val x = f_97735_ + 64 + 18 + travel
        val y = f_97736_ + 34 + 13 + travel / 9
        graphics.m_280509_(x, y, x + 1, y + 15, withAlpha(GLASS_GLINT, 24))
        graphics.m_280509_(x + 1, y + 3, x + 2, y + 11, withAlpha(GLASS_GLINT, 12))
    }

    /**
     * Draws the instability gauge as two wavy strands across INSTABILITY_WIDTH columns. The ratio
     * is instability over capacity, or 0 when capacity is not positive. It is clamped to 0..1 and
     * forced to 1 during a rejection flash. Amplitude, frequency, speed, violet tint and fraying
     * all grow with the ratio.
     */
    private fun drawInstabilityThread(graphics: GuiGraphics, now: Double) {
        val measuredRatio = if (f_97732_.capacity <= 0) 0.0
        else f_97732_.instability.toDouble() / f_97732_.capacity.toDouble()
        val ratio = if (rejectionTicks > 0) 1.0 else measuredRatio.coerceIn(0.0, 1.0)
        val percentage = (ratio * 100.0).roundToInt().coerceIn(0, 100)

        val startX = f_97735_ + INSTABILITY_X
        val endX = startX + INSTABILITY_WIDTH
        val centreY = f_97736_ + INSTABILITY_Y
        val amplitude = 0.28 + ratio * 4.35
        val frequency = 0.105 + ratio * 0.47
        val speed = 0.055 + ratio * 0.61

        // Two plotted strands: a main one with an aura and a fainter counter-strand. Both get
        // wilder and more violet as the ratio rises.
        var previousA = centreY
        var previousB = centreY
        for (x in startX until endX) {
            val local = x - startX
            val along = local / (INSTABILITY_WIDTH - 1.0)
            // front is 1 left of the ratio point and 0 right of it, blending over about 18 pixels.
            // Example: with ratio 0.5, a column 40% along gives 0.1 * 210 / 18 + 0.5 = 1.67,
            // clamped to 1.
            val front = ((ratio - along) * INSTABILITY_WIDTH / 18.0 + 0.5).coerceIn(0.0, 1.0)
            val localViolet = (ratio * 0.55 + front * 0.45).coerceIn(0.0, 1.0)
            val colour = mixRgb(THREAD_IVORY, THREAD_VIOLET, localViolet)
            // The core mixes toward a pale colour more strongly at low ratio: 46% at ratio 0 and
            // 22% at ratio 1.
            val core = mixRgb(colour, 0xF4EDF7, 0.22 + (1.0 - ratio) * 0.24)
            val aura = withAlpha(colour, (30 + ratio * 72).roundToInt())

            val wave = sin(local * frequency + now * speed) * amplitude
            val harmonic = sin(local * (frequency * 2.73) - now * speed * 1.37) * ratio * 1.35
            // Grain is hash noise in -1..1, reseeded every tick through screenTicks, so the strand
            // jitters once per tick rather than once per frame.
            val grain = signedUnit(local * 73 + percentage * 977 + screenTicks * 19) * ratio * 1.45
            val yA = centreY + (wave + harmonic + grain).roundToInt()
            val yB = centreY + (-wave * 0.36 + harmonic * 0.28 - grain * 0.45).roundToInt()

            // Each column spans from the previous y to this one, so steep waves stay connected.
            drawThreadColumn(graphics, x, previousA, yA, aura, colour)
            drawThreadColumn(graphics, x, previousB, yB, withAlpha(colour, 21), core)

            // frayRoll depends only on the column, so a column frays once the percentage exceeds
            // its fixed roll, and a rising ratio only adds frayed columns.
            val frayRoll = Math.floorMod(local * 37 + 11, 101)
            if (frayRoll < percentage) {
                val direction = if (signedUnit(local * 113 + percentage * 41) >= 0.0) 1 else -1
                val reach = 1 + (ratio * 2.4).roundToInt()
                val frayY = yA + direction * reach
                // Alpha 110 + percentage stays within 110..210.
                graphics.m_280509_(x, frayY, x + 1, frayY + 1, withAlpha(colour, 110 + percentage))
            }
            previousA = yA
            previousB = yB
        }

    }

    /**
     * Fills a one-pixel column between the two y values; the aura reaches one pixel past each end,
     * and the filament covers the span exactly.
     */
    private fun drawThreadColumn(
        graphics: GuiGraphics,
        x: Int,
        previousY: Int,
        y: Int,
        aura: Int,
        filament: Int,
    ) {
        val top = min(previousY, y)
        val bottom = max(previousY, y)
        graphics.m_280509_(x, top - 1, x + 1, bottom + 2, aura)
        graphics.m_280509_(x, top, x + 1, bottom + 1, filament)
    }

    /**
     * Xorshift hash of the seed, mapped to -1..1; the same seed always gives the same value.
     * Masking with Int.MAX_VALUE drops the sign bit before scaling.
     */
    private fun signedUnit(seed: Int): Double {
        var value = seed
        value = value xor (value shl 13)
        value = value xor (value ushr 17)
        value = value xor (value shl 5)
        return ((value and Int.MAX_VALUE) / Int.MAX_VALUE.toDouble()) * 2.0 - 1.0
    }

    /**
     * While a rejection runs, tints the panel interior with a pulsing fixed colour whose alpha
     * runs from 34 to 130 and fades with the time left.
     */
    private fun drawRejectionLight(graphics: GuiGraphics, now: Double) {
        if (rejectionTicks <= 0) return
        val life = rejectionTicks / REJECTION_DURATION_TICKS.toDouble()
        val pulse = (sin(now * 0.74) + 1.0) * 0.5
        val alpha = (34 + 96 * life * pulse).roundToInt().coerceIn(0, 150)
        graphics.m_280509_(
            f_97735_ + 64 + 8,
            f_97736_ + 34 + 8,
            f_97735_ + 64 + 128 - 8,
            f_97736_ + 34 + 105 - 8,
            alpha shl 24 or 0x880D1B,
        )
    }

    /**
     * Six alternating-height pixels link the core slot to the panel in the core thread's colour,
     * with a highlight that steps along every 3 ticks. Hidden when slot 0 yields no thread and
     * while the shutters are more than 94% closed.
     */
    private fun drawCoreConduit(graphics: GuiGraphics, now: Double) {
        val thread = coreThread() ?: return
        if (f_97732_.phase == PHASE_WEAVING && shutterClosure() > 0.94) return
        val colour = threadColour(thread)
        val pulse = Math.floorMod((now / 3.0).toInt(), 6)
        for (step in 0 until 6) {
            val x = f_97735_ + 59 + step
            val y = f_97736_ + 54 + if (step % 2 == 0) 0 else 1
            graphics.m_280509_(x, y, x + 1, y + 1, if (step == pulse) mixRgb(colour, 0xE7DAF0, 0.55) else colour)
        }
    }

    /**
     * Idle phase only: one pip per reservoir thread, up to 6. A pip is lit while the shard slot
     * holds at least that many of Items.f_151049_ and dark otherwise, and a plus sign marks more
     * than six. Example: 4 threads and 2 shards give two lit pips and two dark ones.
     */
    private fun drawShardFeed(graphics: GuiGraphics) {
        val needed = reservoir().size
        if (needed <= 0 || f_97732_.phase != PHASE_IDLE) return

        val available = f_97732_.f_38839_.getOrNull(2)?.m_7993_()?.let {
            if (it.m_150930_(Items.f_151049_)) it.m_41613_() else 0
        } ?: 0
        val pips = needed.coerceAtMost(6)
        for (index in 0 until pips) {
            val x = f_97735_ + 207 + index * 6
            val y = f_97736_ + 70
            graphics.m_280509_(x, y, x + 3, y + 3, SHADOW)
            graphics.m_280509_(
                x + 1,
                y,
                x + 2,
                y + 2,
                if (index < available) AMETHYST_LIGHT else WARNING_DARK,
            )
        }
        if (needed > pips) {
            graphics.m_280614_(f_96547_, Component.m_237113_("+"), f_97735_ + 242, f_97736_ + 67, LABEL, false)
        }
    }

    /**
     * Lights POWER_NODES in order as weaveProgress climbs to WEAVE_COMMIT_TICK, with the wave
     * front brightest, then fades them after the commit. Outside weaving, only node 0 breathes,
     * and only while the shard slot holds Items.f_151049_.
     */
    private fun drawPowerCircuit(graphics: GuiGraphics, now: Double) {
        val weaving = f_97732_.phase == PHASE_WEAVING
        val shardStack = f_97732_.f_38839_.getOrNull(2)?.m_7993_() ?: ItemStack.f_41583_
        val chargedIdle = shardStack.m_150930_(Items.f_151049_) && !shardStack.m_41619_()
        val progress = (f_97732_.weaveProgress / WEAVE_COMMIT_TICK.toDouble()).coerceIn(0.0, 1.0)
        // After the commit, lit nodes fade over 18 ticks to a floor of 18%: weaveProgress 51 gives
        // 1 - 9 / 18 = 0.5.
        val releaseFade = if (f_97732_.weaveProgress <= WEAVE_COMMIT_TICK) {
            1.0
        } else {
            (1.0 - (f_97732_.weaveProgress - WEAVE_COMMIT_TICK) / 18.0).coerceIn(0.18, 1.0)
        }

        POWER_NODES.forEachIndexed { index, (nodeX, nodeY) ->
            val waveHead = progress * (POWER_NODES.size + 1)
            val distance = waveHead - index
            val lit = weaving && distance >= 0.0
            val headPulse = 1.0 - abs(distance).coerceIn(0.0, 1.0)
            val idlePulse = if (chargedIdle && index == 0) {
                (sin(now * 0.18) + 1.0) * 0.5
            } else {
                0.0
            }
            val alpha = when {
                lit -> ((105 + headPulse * 130) * releaseFade).roundToInt()
                idlePulse > 0.0 -> (24 + idlePulse * 58).roundToInt()
                else -> 0
            }
            if (alpha <= 0) return@forEachIndexed
            // The head glyph is used within 0.75 of the wave front.
            drawPowerNode(graphics, f_97735_ + nodeX, f_97736_ + nodeY, alpha, lit && headPulse > 0.25)
        }
    }

    /**
     * Draws a plus-shaped aura at 38% of the alpha, a dark square and a bright vertical bar; the
     * head form adds a horizontal core bar.
     */
    private fun drawPowerNode(graphics: GuiGraphics, x: Int, y: Int, alpha: Int, head: Boolean) {
        val aura = withAlpha(AMETHYST_LIGHT, (alpha * 0.38).roundToInt())
        graphics.m_280509_(x - 2, y, x + 3, y + 1, aura)
        graphics.m_280509_(x, y - 2, x + 1, y + 3, aura)
        graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, withAlpha(AMETHYST_DARK, alpha))
        graphics.m_280509_(
            x,
            y - 1,
            x + 1,
            y + 2,
            withAlpha(if (head) AMETHYST_CORE else AMETHYST_LIGHT, alpha),
        )
        if (head) graphics.m_280509_(x - 1, y, x + 2, y + 1, withAlpha(AMETHYST_CORE, alpha))
    }

    /**
     * Animates the captured shards flying from the shard slot to the circuit. Shard i starts at
     * weaveProgress SHARD_LAUNCH_START + 3 * i and travels for SHARD_TRAVEL_TICKS. Before launch,
     * up to three wait as a cluster in the slot; after arrival they vanish.
     */
    private fun drawShardSiphon(graphics: GuiGraphics, now: Double) {
        if (f_97732_.phase != PHASE_WEAVING || weaveShardVisualCount <= 0) return
        val shardCount = weaveShardVisualCount.coerceAtMost(MAX_VISUAL_SHARDS)
        // Adding the fractional part of now to the integer weaveProgress makes shards move
        // smoothly between ticks.
        val partial = now - kotlin.math.floor(now)
        val cycle = f_97732_.weaveProgress + partial

        for (index in 0 until shardCount) {
            // Example: shard 1 at cycle 16 has raw (16 - 2 - 3) / 22 = 0.5.
            val raw = (cycle - SHARD_LAUNCH_START - index * SHARD_LAUNCH_STAGGER) / SHARD_TRAVEL_TICKS
            if (raw < 0.0) {
                if (index < 3) {
                    val pendingX = f_97735_ + 213 + 5 + index % 2 * 5
                    val pendingY = f_97736_ + 45 + 5 + index / 2 * 5
                    drawCrystalGlyph(graphics, pendingX, pendingY, 150, index + screenTicks / 4)
                }
                continue
            }
            if (raw > 1.0) continue

            val progress = smoothstep(raw.coerceIn(0.0, 1.0))
            val (localX, localY) = shardPath(progress, index, now)
            // Full opacity until 82% of the path, then a linear fade to 0 at arrival.
            val alpha = when {
                progress < 0.82 -> 255
                else -> ((1.0 - progress) / 0.18 * 255).roundToInt()
            }

            // Three trail dots sample the path 4.5% apart behind the shard, each one fainter than
            // the last.
            for (trail in 1 until 4) {
                val trailProgress = (progress - trail * 0.045).coerceAtLeast(0.0)
                val (trailX, trailY) = shardPath(trailProgress, index, now)
                graphics.m_280509_(
                    f_97735_ + trailX,
                    f_97736_ + trailY,
                    f_97735_ + trailX + 1,
                    f_97736_ + trailY + 1,
                    withAlpha(AMETHYST_LIGHT, (alpha * (0.24 - trail * 0.045)).roundToInt()),
                )
            }
            // Adding the cycle divided by 3 flips the glyph's tilt every three ticks.
            drawCrystalGlyph(graphics, f_97735_ + localX, f_97736_ + localY, alpha, index + (cycle / 3.0).toInt())
        }
    }

    /**
     * Three legs in screen-local coordinates, each easing its own time with smoothstep. The shard
     * drops from (221, 53) to (221, 73) with a wobble on the start x, slides left to x 199 along a
     * 2-pixel arc, then settles at (198, 76), the first entry of POWER_NODES.
     */
    private fun shardPath(progress: Double, index: Int, now: Double): Pair<Int, Int> {
        val wobble = sin(now * 0.42 + index * 1.9) * 1.25
        return when {
            progress < 0.34 -> {
                val t = smoothstep(progress / 0.34)
                lerp(221.0 + wobble, 221.0, t).roundToInt() to
                        lerp(53.0, 73.0, t).roundToInt()
            }
            progress < 0.82 -> {
                val t = smoothstep((progress - 0.34) / 0.48)
                lerp(221.0, 199.0, t).roundToInt() to
                        (73.0 + sin(t * PI) * 2.0 + wobble * 0.35).roundToInt()
            }
            else -> {
                val t = smoothstep((progress - 0.82) / 0.18)
                lerp(199.0, 198.0, t).roundToInt() to
                        lerp(73.0, 76.0, t).roundToInt()
            }
        }
    }

    /**
     * A crystal shape made of a faint horizontal bar, a tall dark stem, a light body and a bright
     * core, with a mid-tone facet shifted one pixel left or right by the parity of phase.
     */
    private fun drawCrystalGlyph(graphics: GuiGraphics, x: Int, y: Int, alpha: Int, phase: Int) {
        val tilt = if (phase and 1 == 0) 1 else -1
        graphics.m_280509_(x - 2, y, x + 3, y + 1, withAlpha(AMETHYST_DARK, alpha / 3))
        graphics.m_280509_(x, y - 3, x + 1, y + 4, withAlpha(AMETHYST_DARK, alpha))
        graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, withAlpha(AMETHYST_LIGHT, alpha))
        graphics.m_280509_(x + tilt, y - 2, x + tilt + 1, y + 2, withAlpha(AMETHYST_MID, alpha))
        graphics.m_280509_(x, y - 1, x + 1, y + 1, withAlpha(AMETHYST_CORE, alpha))
    }

    /**
     * Four clamps per docked slot slide 5 pixels inward as eased dock progress rises. An outline
     * pulses and grows by up to 3 pixels as a change pulse fades. Called from the foreground pass
     * so the clamps overlap the items.
     */
    private fun drawSlotHardware(graphics: GuiGraphics, now: Double) {
        for (slot in 0 until MACHINE_SLOT_COUNT) {
            val progress = smoothstep(dockProgress[slot].toDouble().coerceIn(0.0, 1.0))
            if (progress <= 0.001) continue
            val stack = f_97732_.f_38839_.getOrNull(slot)?.m_7993_() ?: ItemStack.f_41583_
            val colour = dockColour(slot, stack)
            val (slotX, slotY) = machineSlotPosition(slot)
            val x = f_97735_ + slotX
            val y = f_97736_ + slotY
            val reach = (progress * 5.0).roundToInt()

            drawHorizontalClamp(graphics, x - 4 + reach, y + 5, colour, pointsRight = true)
            drawHorizontalClamp(graphics, x + 17 - reach, y + 5, colour, pointsRight = false)
            drawVerticalClamp(graphics, x + 5, y - 4 + reach, colour, pointsDown = true)
            drawVerticalClamp(graphics, x + 5, y + 17 - reach, colour, pointsDown = false)

            val pulse = dockPulseTicks[slot] / DOCK_PULSE_TICKS.toDouble()
            if (pulse > 0.0) {
                val breath = (sin(now * 0.75) + 1.0) * 0.5
                val alpha = (pulse * (82 + breath * 88)).roundToInt()
                val expand = ((1.0 - pulse) * 3.0).roundToInt()
                drawOutline(
                    graphics,
                    x - 2 - expand,
                    y - 2 - expand,
                    x + 18 + expand,
                    y + 18 + expand,
                    withAlpha(colour, alpha),
                )
            }
        }
    }

    /**
     * A 3 by 6 clamp; pointsRight puts its coloured tip on the right edge, otherwise on the left
     * edge.
     */
    private fun drawHorizontalClamp(graphics: GuiGraphics, x: Int, y: Int, colour: Int, pointsRight: Boolean) {
        graphics.m_280509_(x, y, x + 3, y + 6, SHADOW)
        graphics.m_280509_(x + 1, y + 1, x + 2, y + 5, STEEL_DARK)
        val tipX = if (pointsRight) x + 2 else x
        graphics.m_280509_(tipX, y + 2, tipX + 1, y + 4, BRASS_LIGHT)
        graphics.m_280509_(tipX, y + 3, tipX + 1, y + 4, colour)
    }

    /**
     * The vertical counterpart: a 6 by 3 clamp with its tip at the bottom when pointsDown is set.
     */
    private fun drawVerticalClamp(graphics: GuiGraphics, x: Int, y: Int, colour: Int, pointsDown: Boolean) {
        graphics.m_280509_(x, y, x + 6, y + 3, SHADOW)
        graphics.m_280509_(x + 1, y + 1, x + 5, y + 2, STEEL_DARK)
        val tipY = if (pointsDown) y + 2 else y
        graphics.m_280509_(x + 2, tipY, x + 4, tipY + 1, BRASS_LIGHT)
        graphics.m_280509_(x + 3, tipY, x + 4, tipY + 1, colour)
    }

    /**
     * Draws the four one-pixel edges of the rectangle x0..x1, y0..y1 without drawing the corners
     * twice.
     */
    private fun drawOutline(graphics: GuiGraphics, x0: Int, y0: Int, x1: Int, y1: Int, colour: Int) {
        graphics.m_280509_(x0, y0, x1, y0 + 1, colour)
        graphics.m_280509_(x0, y1 - 1, x1, y1, colour)
        graphics.m_280509_(x0, y0 + 1, x0 + 1, y1 - 1, colour)
        graphics.m_280509_(x1 - 1, y0 + 1, x1, y1 - 1, colour)
    }

    /**
     * Raises everything drawn here by 400 in z so it covers the item renders, and pops the pose
     * afterwards so later drawing is not shifted. The shutters are drawn only once noticeably
     * closed.
     */
    private fun drawForegroundMachinery(graphics: GuiGraphics, partialTick: Float) {
        graphics.m_280168_().m_85836_()
        graphics.m_280168_().m_85837_(0.0, 0.0, 400.0)

        val gameTime = f_96541_?.f_91073_?.m_46467_()?.toDouble() ?: 0.0
        val now = gameTime + partialTick
        drawSlotHardware(graphics, now)

        val closure = shutterClosure()
        if (closure > 0.001) {
            drawReservoirShutters(graphics, closure, partialTick)
            drawCoreShutter(graphics, closure)
        }

        drawWarningText(graphics)
        graphics.m_280168_().m_85849_()
    }

    /**
     * Closure from 0 to 1 over the weave: closing over the first 20% (12 ticks of WEAVE_DURATION
     * 60), fully shut until 72% (about tick 43), then reopening over the rest. Always 0 outside
     * weaving.
     */
    private fun shutterClosure(): Double {
        return when {
            f_97732_.phase != PHASE_WEAVING -> 0.0
            else -> {
                val progress = (f_97732_.weaveProgress / WEAVE_DURATION.toDouble()).coerceIn(0.0, 1.0)
                when {
                    progress < 0.20 -> smoothstep(progress / 0.20)
                    progress < 0.72 -> 1.0
                    else -> smoothstep(((1.0 - progress) / 0.28).coerceIn(0.0, 1.0))
                }
            }
        }
    }

    /**
     * Two halves slide in from the sides of the 114 by 91 panel interior, each showing between 1
     * and 57 pixels. Above 91% closure a seam glows in the core thread's colour, or in
     * THREAD_VIOLET when there is no core thread.
     */
    private fun drawReservoirShutters(graphics: GuiGraphics, closure: Double, partialTick: Float) {
        val left = f_97735_ + 64 + 7
        val top = f_97736_ + 34 + 7
        val width = 114
        val height = 91
        val half = (width + 1) / 2
        val visible = (half * closure).roundToInt().coerceAtLeast(1)

        drawShutterHalf(graphics, left, top, visible, height, fromLeft = true)
        drawShutterHalf(graphics, left + width - visible, top, visible, height, fromLeft = false)

        if (closure > 0.91) {
            val thread = coreThread()
            val coreColour = thread?.let(::threadColour) ?: THREAD_VIOLET
            val gameTime = f_96541_?.f_91073_?.m_46467_()?.toDouble() ?: 0.0
            val now = gameTime + partialTick
            val seamAlpha = (96 + (sin(now * 0.45) + 1.0) * 42).roundToInt()
            val centre = left + width / 2
            graphics.m_280509_(centre - 1, top + 4, centre + 2, top + height - 4, withAlpha(coreColour, seamAlpha))
            graphics.m_280509_(centre, top + 8, centre + 1, top + height - 8, mixRgb(coreColour, 0xEADDF1, 0.35))
        }
    }

    /**
     * Fills the plate, then adds vertical ribs every 14 pixels from 8, mirrored for the right half
     * so both read inward from the panel edge. A brass seam runs along the closing edge, with up
     * to four rivets.
     */
    private fun drawShutterHalf(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        fromLeft: Boolean,
    ) {
        graphics.m_280509_(x, y, x + width, y + height, SHADOW)
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, STEEL_DARK)
        graphics.m_280509_(x + 3, y + 3, x + width - 2, y + height - 3, GUNMETAL)

        for (rib in 8 until (width - 2) step 14) {
            val rx = if (fromLeft) x + rib else x + width - rib - 3
            graphics.m_280509_(rx, y + 5, rx + 3, y + height - 5, STEEL_DARK)
            graphics.m_280509_(rx, y + 6, rx + 1, y + height - 6, STEEL)
        }

        // Brass seam along the closing edge, plus corner rivets that fit inside the half.
        val seam = if (fromLeft) x + width - 3 else x + 1
        graphics.m_280509_(seam, y + 2, seam + 2, y + height - 2, BRASS_DARK)
        for ((rx, ry) in arrayOf(4 to 4, width - 7 to 4, 4 to height - 7, width - 7 to height - 7)) {
            // Rivets that would fall outside a narrow half are skipped: at width 7 the right-hand
            // rivets sit at x 0 and are dropped.
            if (rx < 1 || rx >= width - 2) continue
            graphics.m_280509_(x + rx, y + ry, x + rx + 3, y + ry + 3, SHADOW)
            graphics.m_280509_(x + rx, y + ry, x + rx + 1, y + ry + 1, SILVER)
        }
    }

    /**
     * Two plates close vertically over the 26 by 30 area around the core slot, each up to 15
     * pixels tall.
     */
    private fun drawCoreShutter(graphics: GuiGraphics, closure: Double) {
        val left = f_97735_ + 29 - 5
        val top = f_97736_ + 45 - 7
        val width = 26
        val height = 30
        val half = height / 2
        val visible = (half * closure).roundToInt().coerceAtLeast(1)
        drawCorePlate(graphics, left, top, width, visible, fromTop = true)
        drawCorePlate(graphics, left, top + height - visible, width, visible, fromTop = false)
    }

    /**
     * Same layering as drawShutterHalf, with ribs every 8 pixels from 5 and the brass seam on the
     * edge that meets the other plate.
     */
    private fun drawCorePlate(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        fromTop: Boolean,
    ) {
        graphics.m_280509_(x, y, x + width, y + height, SHADOW)
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, STEEL_DARK)
        graphics.m_280509_(x + 3, y + 2, x + width - 3, y + height - 2, GUNMETAL)
        for (rib in 5 until (width - 3) step 8) graphics.m_280509_(
            x + rib,
            y + 2,
            x + rib + 2,
            y + height - 2,
            STEEL,
        )
        val seamY = if (fromTop) y + height - 2 else y + 1
        graphics.m_280509_(x + 2, seamY, x + width - 2, seamY + 2, BRASS_DARK)
    }

    /**
     * The rejection alarm takes priority over the shard warning. It is hidden for 2 ticks in every
     * 6 and shifts by a pixel to shake; the shard warning is hidden for 3 ticks in every 9.
     */
    private fun drawWarningText(graphics: GuiGraphics) {
        if (rejectionTicks > 0 && (screenTicks / 2) % 3 != 2) {
            // Shake the alarm text by a pixel while it flashes.
            val shakeX = if (screenTicks / 2 and 1 == 0) -1 else 1
            val shakeY = if (screenTicks / 3 and 1 == 0) 0 else 1
            drawPanelMessage(
                graphics,
                Component.m_237115_("screen.hexlove.weaver.too_unstable"),
                WARNING,
                shakeX,
                shakeY,
            )
        } else if (shardWarningTicks > 0 && (screenTicks / 3) % 3 != 2) {
            drawPanelMessage(
                graphics,
                Component.m_237115_("screen.hexlove.weaver.need_shards"),
                BRASS_LIGHT,
                dx = 0,
                dy = 0,
            )
        }
    }

    /**
     * Draws a dark strip near the bottom of the panel and centres the text on it, scaled down to
     * fit 108 pixels: text 144 pixels wide is drawn at 0.75. dx shifts only the text, while dy
     * moves the strip too.
     */
    private fun drawPanelMessage(
        graphics: GuiGraphics,
        text: Component,
        colour: Int,
        dx: Int,
        dy: Int,
    ) {
        val maxWidth = 108
        val textWidth = f_96547_.m_92852_(text).coerceAtLeast(1)
        val scale = minOf(1F, maxWidth.toFloat() / textWidth)
        val centreX = f_97735_ + 64 + 128 / 2 + dx
        val y = f_97736_ + 34 + 105 - 19 + dy

        graphics.m_280509_(
            f_97735_ + 64 + 12,
            y - 3,
            f_97735_ + 64 + 128 - 12,
            y + 11,
            0xC508060A.toInt(),
        )
        graphics.m_280168_().m_85836_()
        // Translating before scaling means the text's offset of -textWidth / 2 is scaled as well,
        // so the text stays centred.
        graphics.m_280168_().m_252880_(centreX.toFloat(), y.toFloat(), 0F)
        graphics.m_280168_().m_85841_(scale, scale, 1F)
        graphics.m_280614_(f_96547_, text, -textWidth / 2, 0, colour, false)
        graphics.m_280168_().m_85849_()
    }

    /**
     * In read mode, scrolling over the panel moves the description 12 pixels per unit of delta,
     * upward for positive delta, and consumes the event. Only the lower bound is enforced here;
     * the upper bound applies at the next draw.
     */
    override fun m_6050_(mouseX: Double, mouseY: Double, delta: Double): Boolean {
        if (isReadMode() && insidePanel(mouseX, mouseY)) {
            descriptionScroll = (descriptionScroll - (delta * DESCRIPTION_SCROLL_STEP).toInt())
                .coerceAtLeast(0)
            return true
        }
        return super.m_6050_(mouseX, mouseY, delta)
    }

    private fun isReadMode() = f_97732_.phase == PHASE_READ

    /**
     * Inclusive bounds of the panel interior, the same rectangle that the threads and the
     * description are clipped to.
     */
    private fun insidePanel(mouseX: Double, mouseY: Double): Boolean {
        val left = f_97735_ + 64 + 7
        val top = f_97736_ + 34 + 7
        val right = f_97735_ + 64 + 128 - 7
        val bottom = f_97736_ + 34 + 105 - 7
        return mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom
    }

    /**
     * Spell read from slot 0, or null when slot 0 is missing or holds no spell.
     */
    private fun coreSpell(): Spell? {
        val stack = f_97732_.f_38839_.getOrNull(0)?.m_7993_() ?: return null
        return Spell.of(stack)
    }

    /**
     * Rebuilds the lines every frame, clamps the scroll to 0..maxScroll and draws only lines that
     * overlap the panel; clipping trims partial lines. Example: 14 lines take 140 pixels in a
     * 91-pixel panel, so maxScroll is 140 - 91 + 2 = 51.
     */
    private fun drawSpellDescription(graphics: GuiGraphics) {
        val spell = coreSpell() ?: return
        val lines = buildDescriptionLines(spell)

        val left = f_97735_ + 64 + 7
        val top = f_97736_ + 34 + 7
        val right = f_97735_ + 64 + 128 - 7
        val bottom = f_97736_ + 34 + 105 - 7
        val height = bottom - top
        val contentHeight = lines.size * DESCRIPTION_LINE_HEIGHT
        val maxScroll = (contentHeight - height + 2).coerceAtLeast(0)
        descriptionScroll = descriptionScroll.coerceIn(0, maxScroll)

        graphics.m_280588_(left, top, right, bottom)

        // Translucent dark backing behind the description text.
        graphics.m_280509_(left, top, right, bottom, DESCRIPTION_BACKING)

        val textLeft = left + 4
        val scrollbarSpace = if (maxScroll > 0) 5 else 0
        val textRight = right - scrollbarSpace - 2
        val width = (textRight - textLeft).coerceAtLeast(1)

        var y = top + 3 - descriptionScroll
        for (line in lines) {
            val bottomEdge = y + DESCRIPTION_LINE_HEIGHT
            if (bottomEdge >= top && y <= bottom) {
                val x = textLeft + line.indent
                graphics.m_280614_(f_96547_, line.text, x, y, line.colour, false)
            }
            y += DESCRIPTION_LINE_HEIGHT
        }

        graphics.m_280618_()

        // A thin scrollbar, drawn only when the text overflows the panel.
        if (maxScroll > 0) {
            drawDescriptionScrollbar(graphics, right, top, bottom, contentHeight, height)
        }
    }

    /**
     * The thumb is the track height times the visible fraction, at least 6 pixels, and its top
     * moves in proportion to descriptionScroll. In the 14-line example, the 87-pixel track gets a
     * 56-pixel thumb that travels 31 pixels as the scroll goes from 0 to 51.
     */
    private fun drawDescriptionScrollbar(
        graphics: GuiGraphics,
        panelRight: Int,
        panelTop: Int,
        panelBottom: Int,
        contentHeight: Int,
        panelHeight: Int,
    ) {
        // Same scroll range as the description panel, including its padding.
        val maxScroll = (contentHeight - panelHeight + 2).coerceAtLeast(1)
        val trackX = panelRight - 4
        val trackTop = panelTop + 2
        val trackBottom = panelBottom - 2
        val trackHeight = trackBottom - trackTop

        graphics.m_280509_(trackX, trackTop, trackX + 2, trackBottom, SCROLLBAR_TRACK)

        val thumbHeight = (trackHeight * panelHeight / contentHeight).coerceAtLeast(6)
        val thumbTop = trackTop + (trackHeight - thumbHeight) * descriptionScroll / maxScroll
        graphics.m_280509_(
            trackX,
            thumbTop,
            trackX + 2,
            thumbTop + thumbHeight,
            AMETHYST_LIGHT,
        )
    }

    /**
     * One description row: its text, its colour and a left indent in pixels; blank() gives an
     * empty spacer row.
     */
    private data class DescLine(
        val text: Component,
        val colour: Int,
        val indent: Int = 0,
    ) {
        companion object {
            fun blank() = DescLine(Component.m_237119_(), 0)
        }
    }

    /**
     * Row order: author (skipped when blank or "?"), form, cost, then the core thread, then the
     * modifiers or a no-mods note, then the stat block. Count is listed only above 1, and numbers
     * use two decimals.
     */
    private fun buildDescriptionLines(spell: Spell): List<DescLine> {
        val stats = spell.stats()
        val out = ArrayList<DescLine>()

        if (spell.author.isNotBlank() && spell.author != "?") {
            out += DescLine(
                Component.m_237110_("screen.hexlove.weaver.spell.author", spell.author),
                AMETHYST_CORE,
            )
        }
        val formName = Component.m_237115_("spell.hexlove.form.${spell.form.id}")
        out += DescLine(
            Component.m_237110_("screen.hexlove.weaver.spell.form", formName),
            AMETHYST_LIGHT,
        )
        out += DescLine(
            Component.m_237110_("screen.hexlove.weaver.spell.cost", stats.cost.toString()),
            BRASS_LIGHT,
        )
        out += DescLine.blank()

        out += DescLine(
            Component.m_237115_("screen.hexlove.weaver.spell.core"),
            LABEL_STRONG,
        )
        out += threadDescLine(spell.core)

        if (spell.mods.isEmpty()) {
            out += DescLine.blank()
            out += DescLine(
                Component.m_237115_("screen.hexlove.weaver.spell.no_mods"),
                LABEL,
            )
        } else {
            out += DescLine.blank()
            out += DescLine(
                Component.m_237110_("screen.hexlove.weaver.spell.mods", spell.mods.size.toString()),
                LABEL_STRONG,
            )
            for (mod in spell.mods) out += threadDescLine(mod)
        }

        out += DescLine.blank()
        out += DescLine(
            Component.m_237115_("screen.hexlove.weaver.spell.stats"),
            LABEL_STRONG,
        )
        out += statDescLine("damage", formatDouble(stats.potency))
        out += statDescLine("range", formatDouble(stats.range))
        out += statDescLine("speed", formatDouble(stats.speed))
        out += statDescLine("duration", formatDouble(stats.duration))
        out += statDescLine("width", formatDouble(stats.width))
        if (stats.count > 1) out += statDescLine("count", stats.count.toString())

        return out
    }

    /**
     * Row for one thread: the donor name in the thread's soul colour, then its integrity. With
     * active hooks the integrity uses the donor colour; otherwise a dormant-hooks text appears in
     * the RGB of WARNING.
     */
    private fun threadDescLine(thread: WovenThread): DescLine {
        // Tint the donor name with the thread's own soul colour; TextColor takes plain RGB,
        // so the alpha byte is dropped.
        val donorColour = SoulThreadColours.filament(thread.donor, thread.integrity) and 0xFFFFFF
        val name = donorName(thread).m_130948_(
            Style.f_131099_.m_131148_(TextColor.m_131266_(donorColour))
        )
        val integrityKey = if (thread.hooksActive) {
            "screen.hexlove.weaver.spell.integrity"
        } else {
            "screen.hexlove.weaver.spell.hooks_dormant"
        }
        val integrityColour = if (thread.hooksActive) donorColour else 0xE07178
        val integrity = Component.m_237110_(integrityKey, thread.integrity.toString())
            .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(integrityColour)))
        return DescLine(
            Component.m_237119_().m_7220_(name).m_7220_(Component.m_237113_(" ")).m_7220_(integrity),
            LABEL,
            indent = 6,
        )
    }

    /**
     * Builds the key entity.<namespace>.<path> with a fallback made from the path, so cave_spider
     * becomes "Cave spider".
     */
    private fun donorName(thread: WovenThread): MutableComponent {
        val ns = thread.donor.m_135827_()
        val path = thread.donor.m_135815_()
        // Uses the vanilla entity translation-key format, falling back to a readable path.
        val fallback = path.replace('_', ' ').replaceFirstChar { it.uppercaseChar() }
        return Component.m_264568_("entity.$ns.$path", fallback)
    }

    private fun statDescLine(key: String, valueText: String): DescLine {
        val label = Component.m_237115_("screen.hexlove.weaver.spell.stat.$key")
        val text = Component.m_237119_()
            .m_7220_(label)
            .m_7220_(Component.m_237113_(": "))
            .m_7220_(Component.m_237113_(valueText))
        return DescLine(
            text,
            LABEL_STRONG,
            indent = 6,
        )
    }

    /**
     * Always two decimals, so 2.0 becomes "2.00".
     */
    private fun formatDouble(value: Double): String {
        // Locale.ROOT pins the decimal separator to `.` regardless of the system locale.
        return String.format(Locale.ROOT, "%.2f", value)
    }

    /**
     * Shows a hint for the slot held in f_97734_ while it is empty and its index is 0, 1 or 2; any
     * other case shows nothing.
     */
    private fun drawEmptySlotTooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        val slot = f_97734_ ?: return
        if (slot.m_6657_()) return
        val key = when (slot.f_40219_) {
            0 -> "screen.hexlove.weaver.core_slot"
            1 -> "screen.hexlove.weaver.modifier_slot"
            2 -> "screen.hexlove.weaver.shard_slot"
            else -> return
        }
        graphics.m_280557_(f_96547_, Component.m_237115_(key), mouseX, mouseY)
    }

    /**
     * Enabled only in idle phase, when slot 1 holds a soul thread item that ThreadData.isFilled
     * accepts.
     */
    internal fun canInject(): Boolean {
        if (f_97732_.phase != PHASE_IDLE) return false
        val input = f_97732_.f_38839_.getOrNull(1)?.m_7993_() ?: return false
        return input.m_150930_(HexloveItems.SOUL_THREAD.value) && ThreadData.isFilled(input)
    }

    /**
     * Enabled only in idle phase, when core slot 0 holds a soul thread item that
     * ThreadData.isFilled accepts.
     */
    internal fun canStartWeave(): Boolean {
        if (f_97732_.phase != PHASE_IDLE) return false
        val core = f_97732_.f_38839_.getOrNull(0)?.m_7993_() ?: return false
        return core.m_150930_(HexloveItems.SOUL_THREAD.value) && ThreadData.isFilled(core)
    }

    /**
     * Client cache of threads for this weaver's position; empty when the menu has no position.
     */
    private fun reservoir(): List<WovenThread> {
        return f_97732_.weaverPos?.let { ClientWeaverReservoir.get(it) } ?: emptyList()
    }

    /**
     * The live reservoir takes precedence; the fallback list is the core thread followed by the
     * modifiers.
     */
    private fun displayedThreads(): List<WovenThread> {
        val live = reservoir()
        if (live.isNotEmpty()) return live

        // With an empty reservoir, show the threads of the spell in the core slot instead.
        val core = f_97732_.f_38839_.getOrNull(0)?.m_7993_() ?: return emptyList()
        val spell = Spell.of(core) ?: return emptyList()
        return listOf(spell.core) + spell.mods
    }

    /**
     * Core thread of a spell in slot 0, else the thread from Spell.fromJar; null when neither
     * yields one.
     */
    private fun coreThread(): WovenThread? {
        val stack = f_97732_.f_38839_.getOrNull(0)?.m_7993_() ?: return null
        return Spell.of(stack)?.core ?: Spell.fromJar(stack)
    }

    private fun threadColour(thread: WovenThread): Int {
        return SoulThreadColours.filament(thread.donor, thread.integrity)
    }

    /**
     * Plays a UI sound instance; the factory is passed pitch first, then volume.
     */
    private fun playUi(sound: SoundEvent, volume: Float, pitch: Float = 1F) {
        Minecraft.m_91087_().m_91106_().m_120367_(
            SimpleSoundInstance.m_119755_(sound, pitch, volume)
        )
    }

    /**
     * Ease curve with flat ends for inputs in 0..1: 0.25 gives 0.15625 and 0.5 gives 0.5. Callers
     * clamp first, because values outside 0..1 overshoot.
     */
    private fun smoothstep(value: Double): Double = value * value * (3.0 - 2.0 * value)
    private fun lerp(from: Double, to: Double, amount: Double): Double = from + (to - from) * amount

    /**
     * Mixes the RGB channels linearly and drops alpha, so the result needs withAlpha before it is
     * drawn; black and white at 0.5 give 0x808080.
     */
    private fun mixRgb(from: Int, to: Int, amount: Double): Int {
        fun channel(shift: Int): Int {
            val start = (from shr shift) and 0xFF
            val end = (to shr shift) and 0xFF
            return (start + (end - start) * amount).roundToInt().coerceIn(0, 255) shl shift
        }
        return channel(16) or channel(8) or channel(0)
    }

    /**
     * Replaces the top byte with alpha clamped to 0..255, so an alpha of 300 becomes 255.
     */
    private fun withAlpha(colour: Int, alpha: Int): Int {
        return (alpha.coerceIn(0, 255) shl 24) or (colour and 0xFFFFFF)
    }

    private companion object {
        private val GUI_TEXTURE = Hexlove.id("textures/gui/weaver.png")
        private val GLASS_OVERLAY_TEXTURE = Hexlove.id("textures/gui/weaver_glass_overlay.png")
        private val IDLE_THREAD_TEXTURES = arrayOf(
            Hexlove.id("textures/gui/weaver_thread_drift_a.png"),
            Hexlove.id("textures/gui/weaver_thread_drift_b.png"),
            Hexlove.id("textures/gui/weaver_thread_drift_c.png"),
        )
        private val INJECT_THREAD_TEXTURE = Hexlove.id("textures/gui/weaver_thread_inject.png")

        /**
         * Texture size, which init also uses as the screen size.
         */
        private const val TEXTURE_WIDTH = 256
        private const val TEXTURE_HEIGHT = 232
        private const val PANEL_X = 64
        private const val PANEL_Y = 34
        private const val PANEL_WIDTH = 128
        private const val PANEL_HEIGHT = 105
        private const val INJECT_X = 12
        private const val INJECT_Y = 112
        private const val INJECT_WIDTH = 49
        private const val INJECT_HEIGHT = 17
        private const val WEAVE_X = 202
        private const val WEAVE_Y = 82
        private const val WEAVE_WIDTH = 43
        private const val WEAVE_HEIGHT = 46
        private const val INSTABILITY_X = 23
        private const val INSTABILITY_Y = 19
        private const val INSTABILITY_WIDTH = 210
        /**
         * Thread frames are 24 by 24 and stacked 12 high, so each sheet is 288 pixels tall.
         */
        private const val THREAD_WIDTH = 24
        private const val THREAD_HEIGHT = 24
        private const val THREAD_FRAMES = 12
        // Ticks per idle animation frame.
        private const val IDLE_FRAME_TICKS = 3.25
        /**
         * Durations in client ticks for the injection flight, the rejection flash and the shard
         * warning.
         */
        private const val INJECTION_DURATION_TICKS = 34
        private const val REJECTION_DURATION_TICKS = 34
        private const val SHARD_WARNING_DURATION_TICKS = 42
        /**
         * Tick counts compared with the menu's weaveProgress: the length of the whole weave and
         * the tick by which the power circuit is fully lit.
         */
        private const val WEAVE_DURATION = 60
        private const val WEAVE_COMMIT_TICK = 42
        private const val MACHINE_SLOT_COUNT = 3
        private const val DOCK_PULSE_TICKS = 14
        private const val DOCK_SPEED = 0.16F
        /**
         * Shard siphon timing: at most 6 animated shards, the first launching at tick 2 and one
         * more every 3 ticks, each flying for 22 ticks. With 6 shards the last arrives at tick 2 +
         * 15 + 22 = 39.
         */
        private const val MAX_VISUAL_SHARDS = 6
        private const val SHARD_LAUNCH_START = 2
        private const val SHARD_LAUNCH_STAGGER = 3
        private const val SHARD_TRAVEL_TICKS = 22.0
        /**
         * Values compared against the menu's phase.
         */
        private const val PHASE_IDLE = 0
        private const val PHASE_READ = 1
        private const val PHASE_WEAVING = 2

        /**
         * Description row height, and the pixels scrolled per unit of wheel delta.
         */
        private const val DESCRIPTION_LINE_HEIGHT = 10
        private const val DESCRIPTION_SCROLL_STEP = 12
        // Translucent dark backing for the description panel.
        private val DESCRIPTION_BACKING = 0xE0100612.toInt()
        private val SCROLLBAR_TRACK = 0x80121116.toInt()
        private const val LABEL_STRONG = 0xFFB8AEA8.toInt()
        private const val THREAD_IVORY = 0xD9D3C5
        private const val THREAD_VIOLET = 0xB161D1
        private const val SHADOW = 0xFF040507.toInt()
        private const val GUNMETAL = 0xFF202325.toInt()
        private const val STEEL_DARK = 0xFF303334.toInt()
        private const val STEEL = 0xFF5B5B58.toInt()
        private const val SILVER = 0xFF88847B.toInt()
        private const val BRASS_DARK = 0xFF6F451A.toInt()
        private const val BRASS_LIGHT = 0xFFC49348.toInt()
        private const val AMETHYST_DARK = 0xFF4A245B.toInt()
        private const val AMETHYST_MID = 0xFF8449A0.toInt()
        private const val AMETHYST_LIGHT = 0xFFB66BD1.toInt()
        private const val AMETHYST_CORE = 0xFFE1B8F0.toInt()
        private const val WARNING = 0xFFE07178.toInt()
        private const val WARNING_DARK = 0xFF4A252C.toInt()
        private const val LABEL = 0xFF8A8278.toInt()
        private const val GLASS_GLINT = 0xFFCAD8DC.toInt()
        /**
         * Circuit nodes relative to the screen origin, in lighting order; the shard path ends on
         * the first node.
         */
        private val POWER_NODES = arrayOf(
            198 to 76,
            198 to 111,
            191 to 143,
            160 to 143,
            128 to 143,
            96 to 143,
            63 to 139,
            59 to 111,
            59 to 76,
            59 to 40,
            82 to 30,
            128 to 30,
            174 to 30,
            197 to 41,
        )
    }
}
