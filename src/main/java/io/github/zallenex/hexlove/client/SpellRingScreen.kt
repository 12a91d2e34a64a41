package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.compat.AccessoryBeltAccess
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.networking.msg.MsgCannonSwapC2S
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.ChatFormatting
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.util.Mth
import net.minecraft.world.item.ItemStack
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The Spell Ring — a radial swap wheel over every woven spell in the worn
 * belt and the player's inventory. Picking a sector sends a
 * [MsgCannonSwapC2S] for its source ([MsgCannonSwapC2S.Source.BELT] or
 * [MsgCannonSwapC2S.Source.INVENTORY]); picking the hub sends
 * [MsgCannonSwapC2S.Source.TAKE] when a spell is loaded.
 *
 * **Animation**: the wheel eases open from the centre over
 * [OPEN_ANIM_TICKS] ticks, with later sectors starting later.
 *
 * All atlas coordinates below refer to the 256×256 `spell_ring.png`.
 */
class SpellRingScreen(
    /** Cannon whose loaded spell the ring shows. */
    private val cannon: ItemStack,
    /** True when the ring was opened by holding the keybind instead of a
     *  click — picks which hint line is shown. */
    val openedByHold: Boolean,
) : Screen(Component.m_237115_("screen.hexlove.spell_ring") as Component) {

    /**
     * One wheel entry. [slot] is a belt position for BELT and an inventory index for INVENTORY;
     * its index in [sources] is the sector index.
     */
    private data class Sector(
        val kind: MsgCannonSwapC2S.Source,
        val slot: Int,
        val stack: ItemStack,
        /** [true] when [stack] comes from the belt — drives the small
         *  belt-vs-inventory origin badge on its socket. */
        val fromBelt: Boolean,
    )

    /**
     * Sector order here is the wheel order, clockwise from the top. Both [hoverIndex] and
     * [computeHover] index into it.
     */
    private var sources: List<Sector> = emptyList()

    /** The spell currently loaded in [cannon], refreshed every tick. */
    private var loaded: ItemStack = ItemStack.f_41583_

    private var openAge = 0f
    private var animTicks = 0

    /** Hovered sector index, -1 for the hub, null for none — updated by
     *  [m_88315_] every frame. */
    private var hoverIndex: Int? = null
    private var lastHoverIndex: Int? = null

    override fun m_7043_(): Boolean = false

    override fun m_7856_() {
        super.m_7856_()
        refreshSources()
    }

    /** Advances the open animation and re-collects the sources and the
     *  loaded spell every tick; the screen closes as soon as the main hand
     *  no longer holds a spell cannon. */
    override fun m_86600_() {
        // Steps 1/6 per tick, so the ring is fully open after 6 ticks. Holding at 1 keeps the
        // later `openAge - 0.6` maths in range.
        if (openAge < 1f) openAge = (openAge + 1f / OPEN_ANIM_TICKS).coerceAtMost(1f)
        animTicks++
        refreshSources()
    }

    private fun refreshSources() {
        // Sources are read before the main-hand check, but they are only stored once that check
        // passes.
        val fresh = collectSources()
        val player = Minecraft.m_91087_().f_91074_
        // Only the main hand is checked. The loaded spell is always read from the stack given at
        // construction.
        if (player == null || !player.m_21205_().m_150930_(HexloveItems.SPELL_CANNON.value)) {
            // This is the same call as close(): it leaves the screen.
            Minecraft.m_91087_().m_91152_(null)
            return
        }
        sources = fresh
        loaded = SpellData.cannonLoaded(cannon)
    }

    private fun collectSources(): MutableList<Sector> {
        val out = mutableListOf<Sector>()
        val player = Minecraft.m_91087_().f_91074_ ?: return out
        // belt order, then raw inventory order — no sorting/filtering
        val belt = AccessoryBeltAccess.wornBelt(player)
        if (!belt.m_41619_()) {
            // `i` also counts empty belt entries, so `slot` stays the real belt position for
            // MsgCannonSwapC2S.
            SpellData.beltContents(belt).forEachIndexed { i, w ->
                if (!w.m_41619_()) out += Sector(MsgCannonSwapC2S.Source.BELT, i, w, fromBelt = true)
            }
        }
        val inv = player.m_150109_()
        for (i in 0 until inv.m_6643_()) {
            val s = inv.m_8020_(i)
            // From the inventory only woven spells are taken, and `slot` is the raw container
            // index. Belt entries only have to be non-empty.
            if (s.m_150930_(HexloveItems.WOVEN_SPELL.value)) {
                out += Sector(MsgCannonSwapC2S.Source.INVENTORY, i, s, fromBelt = false)
            }
        }
        return out
    }

    override fun m_88315_(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        lastMouseX = mouseX
        lastMouseY = mouseY

        graphics.m_280509_(0, 0, f_96543_, f_96544_, DIM_COLOR)

        val cx = f_96543_ / 2
        val cy = f_96544_ / 2
        val radius = ringRadius()
        val open = ease(openAge)

        // Hover is worked out once per frame, before drawing, so sectors, hub and plaque all agree
        // on the focus.
        hoverIndex = computeHover(mouseX, mouseY, cx, cy, radius)
        if (hoverIndex != lastHoverIndex) {
            // The hover sound only plays when entering a sector. Moving onto the hub or into empty
            // space stays silent.
            if (hoverIndex != null && hoverIndex != -1) playHoverSound()
            lastHoverIndex = hoverIndex
        }

        drawSectors(graphics, cx, cy, radius, open, mouseX, mouseY)
        drawHub(graphics, cx, cy, open, mouseX, mouseY)
        drawBottomPlaque(graphics, cx, cy, radius, open, mouseX, mouseY)
        drawHint(graphics)
    }

    /**
     * Ring radius (screen-pixels from centre to each socket's centre):
     * enough circumference to space the sockets evenly, clamped to what
     * fits the screen with room left below for the plaque and hint.
     */
    private fun ringRadius(): Float {
        val n = maxOf(sources.size, 1)

        // Room kept below the ring for the plaque and hint; it shrinks verticalMax.
        val bottomReserve = 72
        val verticalMax = f_96544_ / 2f - bottomReserve
        val horizontalMax = (f_96543_ - 40) / 2f
        val hardMax = minOf(horizontalMax, verticalMax)

        val softMin = 58f
        val fromSpacing = 34f * n / (2f * PI.toFloat())
        // Aims for about 34px of circumference per socket. Example: n=12 gives 34*12/(2π) ≈ 64.9.
        // The result is clamped between min(58, hardMax) and max(hardMax, 28), so a single spell
        // still sits at 58 when the screen allows. A 240px-tall screen has hardMax = 120-72 = 48,
        // which caps every ring at 48.
        return Mth.m_14036_(fromSpacing, minOf(softMin, hardMax), hardMax.coerceAtLeast(28f))
    }

    /** Which sector the cursor points into: -1 inside the hub, `null`
     *  in the gap around the hub, past the ring, or when there are no
     *  sources. Otherwise the sector whose angle is nearest the cursor's
     *  polar angle around the screen centre. */
    private fun computeHover(mouseX: Int, mouseY: Int, cx: Int, cy: Int, radius: Float): Int? {
        val dx = (mouseX - cx).toDouble()
        val dy = (mouseY - cy).toDouble()
        val dist = kotlin.math.hypot(dx, dy).toFloat()
        // The hub test comes before the empty check, so the hub still answers when there are no
        // sources.
        if (dist <= HUB_RADIUS) return -1
        if (sources.isEmpty()) return null
        // The band of up to 8px just outside the hub (never reaching the socket centres) and
        // anything beyond radius+22 return null; performSelection treats null as cancel.
        if (dist < minOf(HUB_RADIUS + 8f, radius) || dist > radius + 22f) return null

        val n = sources.size
        val angle = atan2(dy, dx) + PI / 2
        val normalized = (angle % (2 * PI) + 2 * PI) % (2 * PI)
        // Adding PI/2 to atan2 makes straight up read as 0, matching sectorAngle's start at the
        // top. Rounding picks the nearest sector centre, and `% n` folds the last half-sector back
        // onto 0. Example: n=4, cursor just left of top gives normalized ≈ 6.18, so 6.18/6.28*4 ≈
        // 3.94, which rounds to 4, and 4 % 4 = 0.
        return (normalized / (2 * PI) * n).roundToInt() % n
    }

    private fun drawSectors(
        graphics: GuiGraphics,
        cx: Int,
        cy: Int,
        radius: Float,
        open: Float,
        mouseX: Int,
        mouseY: Int,
    ) {
        val n = sources.size
        if (n == 0) return

        // Dotted spoke from the hub toward the hovered sector.
        val spokeAngles = (0 until n).map { sectorAngle(it, n) }
        hoverIndex?.let { hi ->
            if (hi in spokeAngles.indices) drawSpoke(graphics, cx, cy, spokeAngles[hi], radius, open)
        }

        for (i in 0 until n) {
            val s = sources[i]
            val ang = sectorAngle(i, n)

            // Staggered open: each sector starts a little later than the
            // previous one, then eases out to the ring.
            val delay = (i.toFloat() / maxOf(n, 1)) * 0.35f
            // delay tops out below 0.35 (it is 0.35*(n-1)/n), so the divisor stays above 0.65 and
            // every sector reaches local=1 when open=1. Example: n=4, i=2 gives delay 0.175; at
            // open 0.5, local = 0.325/0.825 ≈ 0.39.
            val local = ((open - delay) / (1f - delay)).coerceIn(0f, 1f)
            val eased = ease(local)
            val r = radius * eased

            val sx = (cx + cos(ang) * r).toInt()
            val sy = (cy + sin(ang) * r).toInt()
            val hovered = hoverIndex == i
            val loadedHere = isLoaded(s)
            drawSocket(graphics, sx, sy, hovered, loadedHere, s)
        }
    }

    /** Angle for sector [i] of [n], starting at the top of the wheel. */
    private fun sectorAngle(i: Int, n: Int): Double = -PI / 2 + (2 * PI) * i / n

    /** Socket plate, item (enlarged when hovered), origin badge and, when
     *  loaded, the crown. A hovered socket sits 1px higher. */
    private fun drawSocket(
        graphics: GuiGraphics,
        sx: Int,
        sy: Int,
        hovered: Boolean,
        loaded: Boolean,
        source: Sector,
    ) {
        // Loaded takes priority over hovered for the plate sprite.
        val u = when {
            loaded -> SOCKET_U_LOADED
            hovered -> SOCKET_U_HOVER
            else -> SOCKET_U_IDLE
        }
        val bump = if (hovered) 1 else 0

        graphics.m_280163_(
            ATLAS, sx - SOCKET_SIZE / 2, sy - SOCKET_SIZE / 2 - bump,
            u.toFloat(), SOCKET_V.toFloat(), SOCKET_SIZE, SOCKET_SIZE, ATLAS_SIZE, ATLAS_SIZE,
        )

        val pose = graphics.m_280168_()
        pose.m_85836_()
        pose.m_85837_(sx.toDouble(), (sy - bump).toDouble(), 0.0)
        val scale = if (hovered) 1.15f else 1.0f
        pose.m_85841_(scale, scale, 1f)
        // The item is 16px. Shifting by -8 after scaling keeps it centred on the socket at both
        // 1.0 and 1.15 scale.
        pose.m_85837_(-8.0, -8.0, 0.0)
        if (!source.stack.m_41619_()) graphics.m_280480_(source.stack, 0, 0)
        pose.m_85849_()

        val badgeU = if (source.fromBelt) BADGE_U_BELT else BADGE_U_INV
        // The 12px badge sits at sx+10..sx+22, so it overhangs the socket's lower-right corner by
        // 6px.
        graphics.m_280163_(
            ATLAS, sx + SOCKET_SIZE / 2 - 6, sy + SOCKET_SIZE / 2 - 6 - bump,
            badgeU.toFloat(), BADGE_V.toFloat(), BADGE_SIZE, BADGE_SIZE, ATLAS_SIZE, ATLAS_SIZE,
        )

        if (loaded) drawCrown(graphics, sx, sy - bump)
    }

    /** Faint dotted line from the hub edge out toward the target
     *  sector's socket, fading with distance. */
    private fun drawSpoke(
        graphics: GuiGraphics,
        cx: Int,
        cy: Int,
        ang: Double,
        radius: Float,
        open: Float,
    ) {
        val steps = 12
        for (s in 0..steps) {
            val t = s.toFloat() / steps
            // Runs from 4px outside the hub to 12px short of the socket centre. There are 13 dots,
            // since steps is inclusive.
            val r = Mth.m_14179_(t, HUB_RADIUS + 4f, (radius - 12f) * ease(open))
            val x = cx + (cos(ang) * r).toFloat()
            val y = cy + (sin(ang) * r).toFloat()
            // Alpha fades from 1.0 at the hub end to 0.15 at the far end, then scales by the
            // linear, not eased, open value.
            val alpha = (0.15f + 0.85f * (1f - t)) * open
            val color = withAlpha(SPOKE_COLOR, alpha)
            graphics.m_280509_(x.toInt(), y.toInt(), x.toInt() + 2, y.toInt() + 2, color)
        }
    }

    /** Twelve flickering gold sparks slowly orbiting the loaded socket. */
    private fun drawCrown(graphics: GuiGraphics, sx: Int, sy: Int) {
        val time = animTicks.toDouble()
        val step = 12
        val radius = 15f
        for (i in 0 until step) {
            val phase = i.toFloat() / step
            // 0.03 rad per tick makes one orbit about every 209 ticks.
            val ang = phase * 2 * PI + time * 0.03
            val x = sx + cos(ang) * radius
            val y = sy + sin(ang) * radius
            // phase*6.28 spreads the twelve sparks over roughly one full flicker cycle, so they
            // never pulse together. Alpha stays within 0.55..0.9.
            val flick = (0.5 + 0.5 * sin(time * 0.15 + phase * 6.28)).toFloat()
            val color = withAlpha(0xF2C968, 0.55f + 0.35f * flick)
            graphics.m_280509_(x.toInt(), y.toInt(), x.toInt() + 1, y.toInt() + 1, color)
        }
    }

    /**
     * The hub: a gently breathing base plate (the cancel/take zone), with
     * a readout of the focused spell on top, or a plain label when there
     * is nothing to show.
     */
    private fun drawHub(
        graphics: GuiGraphics,
        cx: Int,
        cy: Int,
        open: Float,
        mouseX: Int,
        mouseY: Int,
    ) {
        val breathe = 0.5f + 0.5f * sin(animTicks * 0.08).toFloat()

        val pose = graphics.m_280168_()
        pose.m_85836_()
        pose.m_85837_(cx.toDouble(), cy.toDouble(), 0.0)
        // Grows from 0.7 to 1.0 as the ring opens, plus up to 0.015 of breathing. The -48 shift
        // centres the 96px plate.
        val hubScale = 0.7f + 0.3f * ease(open) + breathe * 0.015f
        pose.m_85841_(hubScale, hubScale, 1f)
        pose.m_85837_(-48.0, -48.0, 0.0)
        graphics.m_280163_(
            ATLAS, 0, 0, 0f, 0f, HUB_RENDER, HUB_RENDER, ATLAS_SIZE, ATLAS_SIZE,
        )
        pose.m_85849_()

        // The hovered sector's stack as a preview, else the loaded spell.
        val focus = when (val h = hoverIndex) {
            null -> loaded
            -1 -> loaded
            else -> sources.getOrNull(h)?.stack ?: ItemStack.f_41583_
        }
        val focused = focus.takeIf { !it.m_41619_() }
        val spell = focused?.let { Spell.of(it) }
        if (focus.m_41619_() || spell == null) {
            drawEmptyHub(graphics, cx, cy, open)
            return
        }
        drawFocusedHub(graphics, cx, cy, focus, spell, open)
    }

    /** Nothing focused: plain label in the hub. */
    private fun drawEmptyHub(graphics: GuiGraphics, cx: Int, cy: Int, open: Float) {
        val label = Component.m_237115_("screen.hexlove.spell_ring.hub.empty") as Component
        val w = f_96547_.m_92852_(label)
        // Alpha runs from 0.35 to 1.0 of 255, which is about 89 to 255.
        val alpha = ((0.35f + 0.65f * ease(open)) * 255).toInt().coerceIn(0, 255)
        graphics.m_280614_(f_96547_, label, cx - w / 2, cy - 4, (alpha shl 24) or 0x9C90B0, false)
    }

    /** The hero readout: icon, spell name, form badge and mana cost —
     *  plus a "loaded" label when it's the cannon's loaded spell. */
    private fun drawFocusedHub(
        graphics: GuiGraphics,
        cx: Int,
        cy: Int,
        stack: ItemStack,
        spell: Spell,
        open: Float,
    ) {
        // Hero item (16px, drawn at 1.5×).
        val pose = graphics.m_280168_()
        pose.m_85836_()
        pose.m_85837_(cx.toDouble(), cy - 12.0, 0.0)
        // The floor at 0.4 keeps the hero item at least 0.6× even at the start of the animation.
        val itemScale = 1.5f * ease(open).coerceAtLeast(0.4f)
        pose.m_85841_(itemScale, itemScale, 1f)
        pose.m_85837_(-8.0, -8.0, 0.0)
        graphics.m_280480_(stack, 0, 0)
        pose.m_85849_()

        // Name plate: custom name, else the form-flavoured default.
        val name = spellName(stack, spell)
        val nameWidth = f_96547_.m_92852_(name)
        graphics.m_280614_(f_96547_, name, cx - nameWidth / 2, cy + 14, 0xFFF4E8FF.toInt(), false)

        // Badge row: form glyph + name, cost number, and a trailing mark sprite.
        val formLabel = Component.m_237115_("spell.hexlove.form.${spell.form.id}") as Component
        val costLabel = Component.m_237113_(" · ")
            .m_130940_(ChatFormatting.DARK_GRAY)
            .m_7220_(Component.m_237113_(spell.stats().cost.toString()).m_130940_(ChatFormatting.LIGHT_PURPLE))
        val row = Component.m_237119_().m_7220_(formLabel).m_7220_(costLabel as Component) as Component
        val rowWidth = f_96547_.m_92852_(row)
        val rowY = cy + 26
        val rowStart = cx - rowWidth / 2 - 10
        graphics.m_280163_(
            ATLAS, rowStart, rowY - 4, formIconU(spell.form.id).toFloat(), formIconV(spell.form.id).toFloat(),
            FORM_ICON_SIZE, FORM_ICON_SIZE, ATLAS_SIZE, ATLAS_SIZE,
        )
        graphics.m_280614_(f_96547_, row, rowStart + FORM_ICON_SIZE + 2, rowY, 0xFFE8DAFF.toInt(), false)
        graphics.m_280163_(
            ATLAS, rowStart + FORM_ICON_SIZE + 2 + rowWidth + 2, rowY - 4,
            MARKS_U_GOLD.toFloat(), MARKS_GOLD_V.toFloat(), MARK_SIZE, MARK_SIZE, ATLAS_SIZE, ATLAS_SIZE,
        )

        // "Loaded" label above the hero item when this is the loaded spell.
        if (isLoaded(stack)) {
            val gold = Component.m_237115_("screen.hexlove.spell_ring.hub.loaded")
                .m_130940_(ChatFormatting.GOLD)
            val gw = f_96547_.m_92852_(gold)
            graphics.m_280614_(f_96547_, gold, cx - gw / 2, cy - 34, 0xFFF2C968.toInt(), false)
        }
    }

    /** Plaque under the ring listing the focused spell's threads: left
     *  cap, tiled middle sized to the chips, right cap. */
    private fun drawBottomPlaque(
        graphics: GuiGraphics,
        cx: Int,
        cy: Int,
        ringRadius: Float,
        open: Float,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Waits until the ring is mostly open.
        if (openAge < 0.6f) return

        val stack = focusedStack() ?: return
        val spell = Spell.of(stack) ?: return
        val threads = spell.allThreads

        val chipWidths = threads.map { threadChipWidth(it) }
        // 4px gaps sit between chips only. Example: chips of 50 and 60 give 114, inner 122, plaque
        // 138. The 120 minimum applies to narrower rows.
        val chipTotal = chipWidths.sum() + (if (threads.size > 1) 4 * (threads.size - 1) else 0)

        val innerWidth = chipTotal + 8
        val plaqueWidth = maxOf(innerWidth + 2 * PLAQUE_CAP, 120)

        // Just below the ring, clamped to stay above the hint line.
        val idealY = cy + ringRadius.toInt() + SOCKET_SIZE / 2 + BOTTOM_GAP
        // Keeps the plaque bottom at least 20px above the screen edge, clear of the hint line at
        // height-16.
        val plaqueY = minOf(idealY, f_96544_ - PLAQUE_HEIGHT - 20)
        val plaqueX = cx - plaqueWidth / 2

        // Slides in once the ring is open, same easing as everything else.
        val plaqueOpen = ((openAge - 0.6f) / 0.4f).coerceIn(0f, 1f)
        // Starts 8px higher and settles down into place.
        val yOffset = ((1f - ease(plaqueOpen)) * -8f).toInt()

        val midWidth = plaqueWidth - 2 * PLAQUE_CAP
        graphics.m_280163_(ATLAS, plaqueX, plaqueY + yOffset, CAP_U.toFloat(), PLAQUE_V.toFloat(), PLAQUE_CAP, PLAQUE_HEIGHT, ATLAS_SIZE, ATLAS_SIZE)
        var tx = plaqueX + PLAQUE_CAP
        while (tx < plaqueX + PLAQUE_CAP + midWidth) {
            // Clamps the last tile so the tiled middle ends exactly at the right cap.
            val step = minOf(MID_TILE, plaqueX + PLAQUE_CAP + midWidth - tx)
            graphics.m_280163_(ATLAS, tx, plaqueY + yOffset, MID_U.toFloat(), PLAQUE_V.toFloat(), step, PLAQUE_HEIGHT, ATLAS_SIZE, ATLAS_SIZE)
            tx += step
        }
        // The plaque strip in the atlas is 128 wide: cap at 0..8, tile at 8..120, cap at 120..128.
        graphics.m_280163_(ATLAS, plaqueX + PLAQUE_CAP + midWidth, plaqueY + yOffset, (128 - PLAQUE_CAP).toFloat(), PLAQUE_V.toFloat(), PLAQUE_CAP, PLAQUE_HEIGHT, ATLAS_SIZE, ATLAS_SIZE)

        var curX = plaqueX + PLAQUE_CAP
        val chipY = plaqueY + yOffset + (PLAQUE_HEIGHT - THREAD_CHIP_HEIGHT) / 2
        threads.forEachIndexed { i, thread ->
            drawThreadChip(graphics, curX, chipY, thread, chipWidths[i], mouseX, mouseY)
            curX += chipWidths[i] + 4
        }
    }

    /** Same resolution the hub uses: the hovered sector's stack, else the
     *  loaded spell; null when that is empty. */
    private fun focusedStack(): ItemStack? {
        val focus = when (val h = hoverIndex) {
            null -> loaded
            -1 -> loaded
            else -> sources.getOrNull(h)?.stack ?: ItemStack.f_41583_
        }
        return focus.takeIf { !it.m_41619_() }
    }

    /** Pip + donor name + integrity-% label. */
    private fun threadChipWidth(t: WovenThread): Int {
        val donorName = donorLabel(t.donor)
        val pct = "${t.integrity}%"
        // This must match drawThreadChip: the label at +8, a 4px gap, and the percentage
        // right-aligned 4px from the edge, with 2px to spare. Example: a 30px donor and an 18px
        // "85%" give 66.
        return 8 + f_96547_.m_92895_(donorName) + 4 + f_96547_.m_92895_(pct) + 6
    }

    private fun drawThreadChip(
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        t: WovenThread,
        chipWidth: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Chip background: left cap, tiled middle, right cap.
        val midW = chipWidth - 2 * THREAD_CHIP_CAP
        graphics.m_280163_(ATLAS, x, y, 0f, THREAD_CHIP_V.toFloat(), THREAD_CHIP_CAP, THREAD_CHIP_HEIGHT, ATLAS_SIZE, ATLAS_SIZE)
        var tx = x + THREAD_CHIP_CAP
        while (tx < x + THREAD_CHIP_CAP + midW) {
            val step = minOf(16, x + THREAD_CHIP_CAP + midW - tx)
            graphics.m_280163_(ATLAS, tx, y, THREAD_CHIP_CAP.toFloat(), THREAD_CHIP_V.toFloat(), step, THREAD_CHIP_HEIGHT, ATLAS_SIZE, ATLAS_SIZE)
            tx += step
        }
        // The chip strip in the atlas is 24 wide: cap at 0..4, 16px tile at 4..20, cap at 20..24.
        graphics.m_280163_(ATLAS, x + THREAD_CHIP_CAP + midW, y, (24 - THREAD_CHIP_CAP).toFloat(), THREAD_CHIP_V.toFloat(), THREAD_CHIP_CAP, THREAD_CHIP_HEIGHT, ATLAS_SIZE, ATLAS_SIZE)
        // Colour pip in the thread's filament colour, dimmed when its hooks are inactive.
        val color = SoulThreadColours.filament(t.donor, t.integrity)
        val pipColor = withAlpha(color, if (t.hooksActive) 1f else 0.45f)
        graphics.m_280509_(x + 3, y + 3, x + 3 + 3, y + THREAD_CHIP_HEIGHT - 3, pipColor)

        val labelColor = if (t.hooksActive) 0xFFF4E8FF.toInt() else 0xFF8A82A0.toInt()
        graphics.m_280056_(f_96547_, donorLabel(t.donor), x + 8, y + 2, labelColor, false)

        val pctStr = "${t.integrity}%"
        val pctColor = integrityColor(t.integrity, t.hooksActive)
        graphics.m_280056_(f_96547_, pctStr, x + chipWidth - f_96547_.m_92895_(pctStr) - 4, y + 2, pctColor, false)
    }

    private fun integrityColor(integrity: Int, hooksActive: Boolean): Int {
        val base = when {
            // There are three bands: 80 and up, 40..79, and below 40.
            integrity >= 80 -> 0xFFA8F0B0.toInt()
            integrity >= 40 -> 0xFFF2C968.toInt()
            else -> 0xFFE0605C.toInt()
        }
        // Inactive hooks keep the band's colour but force alpha to 0x80, about half.
        return if (hooksActive) base else (base and 0xFFFFFF) or 0x80000000.toInt()
    }

    /** Confirm hint at the bottom-center of the screen, plus a notice in
     *  the middle when there are no spells to pick. */
    private fun drawHint(graphics: GuiGraphics) {
        val hint: Component = if (openedByHold) {
            Component.m_237115_("screen.hexlove.spell_ring.hint.hold")
        } else {
            Component.m_237115_("screen.hexlove.spell_ring.hint.click")
        }
        val w = f_96547_.m_92852_(hint)
        graphics.m_280614_(f_96547_, hint, f_96543_ / 2 - w / 2, f_96544_ - 16, 0xFFB0A8C0.toInt(), false)

        if (sources.isEmpty()) {
            val empty = Component.m_237115_("screen.hexlove.spell_ring.empty")
            val ew = f_96547_.m_92852_(empty)
            graphics.m_280614_(f_96547_, empty, f_96543_ / 2 - ew / 2, f_96544_ / 2 + 60, 0xFFAAAAAA.toInt(), false)
        }
    }

    /** A left click confirms whatever is under the cursor. */
    override fun m_6375_(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Non-left buttons fall through to the default handling and leave the ring open.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button)
        return performSelection(mouseX.toInt(), mouseY.toInt(), viaRelease = false)
    }

    /** Confirms a hold-opened ring at the last mouse position seen by
     *  [m_88315_]. */
    fun onKeybindReleased() {
        // Before the first frame this is (0, 0). On a normally sized screen that lies beyond the
        // ring, so the release cancels.
        performSelection(lastMouseX, lastMouseY, viaRelease = true)
    }

    /**
     * Every branch closes the screen and returns true, so a left click is always consumed. Only a
     * sector click or a hub click with a spell loaded sends a message.
     */
    private fun performSelection(mouseX: Int, mouseY: Int, viaRelease: Boolean): Boolean {
        val cx = f_96543_ / 2
        val cy = f_96544_ / 2
        val r = ringRadius()

        val idx = computeHover(mouseX, mouseY, cx, cy, r)
        when (idx) {
            null -> {
                // Outside every sector: cancel.
                close()
                return true
            }
            -1 -> {
                // Hub: take the loaded spell out, if there is one.
                if (!loaded.m_41619_()) {
                    MsgCannonSwapC2S(MsgCannonSwapC2S.Source.TAKE, 0).sendToServer()
                    playSelectSound()
                }
                close()
                return true
            }
            else -> {
                // getOrNull covers a list that changed between ticks. Even then the screen still
                // closes.
                sources.getOrNull(idx)?.let { s ->
                    MsgCannonSwapC2S(s.kind, s.slot).sendToServer()
                    playSelectSound()
                }
                close()
                return true
            }
        }
    }

    private var lastMouseX = 0
    private var lastMouseY = 0

    private fun close() {
        Minecraft.m_91087_().m_91152_(null)
    }

    private fun playHoverSound() {
        val mc = Minecraft.m_91087_()
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.4f, 0.4f))
    }

    private fun playSelectSound() {
        val mc = Minecraft.m_91087_()
        mc.m_91106_().m_120367_(
            SimpleSoundInstance.m_119755_(
                SoundEvents.f_12490_.m_203334_() as SoundEvent,
                1.0f,
                0.9f,
            ),
        )
    }

    private fun isLoaded(src: Sector): Boolean = isLoaded(src.stack)

    /**
     * An empty loaded spell never matches, so nothing is crowned while the cannon is empty.
     */
    private fun isLoaded(stack: ItemStack): Boolean =
        !loaded.m_41619_() && !stack.m_41619_() && ItemStack.m_41728_(loaded, stack)

    // ---------- small helpers ----------

    private fun spellName(stack: ItemStack, spell: Spell): Component =
        if (stack.m_41788_()) stack.m_41786_()
        else Component.m_237110_(
            "screen.hexlove.spell_ring.hub.default_name",
            Component.m_237115_("spell.hexlove.form.${spell.form.id}"),
        ) as Component

    private fun donorLabel(donor: ResourceLocation): String {
        val key = "entity.${donor.m_135827_()}.${donor.m_135815_()}"
        // When the lookup comes back as the key itself, no translation exists, so the raw path is
        // shown instead.
        val translated = Component.m_237115_(key).string
        return if (translated == key) donor.m_135815_() else translated
    }

    /** Form glyph cells in the ring atlas (16×16 each). */
    private fun formIconU(id: String): Int = when (id) {
        "beam" -> 208; "touch" -> 240; "aura" -> 224; "bolt", "rain" -> 192; else -> 192
    }

    /**
     * "rain" shares its U with "bolt" and is told apart only by this row.
     */
    private fun formIconV(id: String): Int = if (id == "rain") 16 else 0

    /** Cubic smoothstep. */
    private fun ease(t: Float): Float {
        val c = t.coerceIn(0f, 1f)
        // Example: t=0.25 gives 0.0625*2.5 ≈ 0.156, and t=0.5 gives 0.5.
        return c * c * (3f - 2f * c)
    }

    private fun withAlpha(rgb: Int, alpha: Float): Int {
        // Alpha is clamped before scaling, so values past 1 cannot spill into the colour bits.
        // Example: 0.45 gives 114.
        val a = (alpha.coerceIn(0f, 1f) * 255f).toInt()
        return (a shl 24) or (rgb and 0xFFFFFF)
    }

    companion object {
        private val ATLAS = ResourceLocation("hexlove", "textures/gui/spell_ring.png")
        private const val ATLAS_SIZE = 256

        /**
         * This is a float, so 1f / OPEN_ANIM_TICKS stays fractional.
         */
        private const val OPEN_ANIM_TICKS = 6f

        /** Radius of the hub; the cursor inside it targets the hub. */
        private const val HUB_RADIUS = 42f

        /** Hub plate size in the atlas. */
        private const val HUB_RENDER = 96

        /** Translucent backdrop over the world. */
        private const val DIM_COLOR = 0x50000000
        /** Faint spoke dots toward the hovered sector, see [drawSpoke]. */
        private const val SPOKE_COLOR = 0xC78AF0

        private const val BOTTOM_GAP = 8
        private const val PLAQUE_HEIGHT = 24

        /** Socket plates in the atlas (32×32, row 0). */
        private const val SOCKET_SIZE = 32
        private const val SOCKET_U_IDLE = 96
        private const val SOCKET_U_HOVER = 128
        private const val SOCKET_U_LOADED = 160
        private const val SOCKET_V = 0

        /** Belt/inventory origin badges — 12×12 sprites picked by U
         *  ([drawSocket]). */
        private const val BADGE_U_BELT = 24
        private const val BADGE_U_INV = 36
        private const val BADGE_V = 120
        private const val BADGE_SIZE = 12

        /** Form glyph size (16 px). */
        private const val FORM_ICON_SIZE = 16

        /** Trailing mark after the hub's badge row. */
        private const val MARKS_U_GOLD = 208
        private const val MARKS_GOLD_V = 16
        private const val MARK_SIZE = 16

        /** Bottom plaque: caps and middle tile at y=96. */
        private const val PLAQUE_V = 96
        private const val PLAQUE_CAP = 8
        private const val CAP_U = 0
        private const val MID_U = 8
        private const val MID_TILE = 112

        /** Soul-thread chip background at y=120. */
        private const val THREAD_CHIP_V = 120
        private const val THREAD_CHIP_HEIGHT = 12
        private const val THREAD_CHIP_CAP = 4
    }
}
