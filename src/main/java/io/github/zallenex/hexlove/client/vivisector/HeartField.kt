/*
 * Runs the heart-dodging phase as a self-contained state machine: activate seeds the random source
 * and recentres the heart, then tick, called once per game tick with the cursor position, moves
 * the heart, throws and moves shots and counts collisions, and render draws the current state. The
 * owning screen polls drainHits, extractionProgress and finished; deactivate only clears the shots
 * and the active flag.
 */
package io.github.zallenex.hexlove.client.vivisector

import io.github.zallenex.hexlove.soul.ProjectileTheme
import io.github.zallenex.hexlove.soul.SoulThreadColours
import net.minecraft.client.gui.GuiGraphics
import java.util.Random
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * The Vivisector's heart phase, drawn entirely in code like its sibling [NodeField]: the soul's heart
 * follows the cursor inside the panel while waves of projectiles cross it. A projectile that reaches
 * the heart is a hit, gathered for the screen to report through [drainHits]; once every wave has
 * passed and the panel is clear, the field is [finished]. Coordinates are image-relative.
 */
class HeartField(
    val panelX: Int,
    val panelY: Int,
    val panelWidth: Int,
    val panelHeight: Int,
) {
    var active = false
        private set

    private val audio = FieldAudio()
    private val shots = ArrayList<Shot>()
    private var random = Random(0L)
    private var theme = ProjectileTheme.ARCANE
    private var totalWaves = 0
    private var wave = 0
    private var waveTick = 0
    private var donorColour = 0
    private var unstable = false
    private var skeletonDonor = false
    private var witchDonor = false
    private var heartX = 0.0
    private var heartY = 0.0
    private var graceTicks = 0
    private var hits = 0

    /** Starts a procedure's waves; the same [seed] always throws the same pattern. */
    fun activate(
        totalWaves: Int,
        seed: Long,
        theme: ProjectileTheme,
        donorColour: Int,
        unstable: Boolean,
        skeletonDonor: Boolean,
        witchDonor: Boolean,
    ) {
        this.totalWaves = totalWaves
        this.theme = theme
        this.donorColour = donorColour
        this.unstable = unstable
        this.skeletonDonor = skeletonDonor
        this.witchDonor = witchDonor
        // The same seed repeats the random draws, but each shot is aimed at the heart's position
        // when thrown, so a matching run also needs the same cursor path.
        random = Random(seed)
        shots.clear()
        wave = 0
        waveTick = 0
        graceTicks = 0
        hits = 0
        heartX = panelX + panelWidth / 2.0
        heartY = panelY + panelHeight / 2.0
        audio.reset()
        active = true
    }

    fun deactivate() {
        // wave, waveTick and hits are kept, so drainHits still returns hits gathered before this
        // call.
        active = false
        shots.clear()
    }

    /** One game tick: the heart steps toward the cursor, shots fly, hits are counted, waves advance. */
    fun tick(mouseX: Double, mouseY: Double) {
        if (!active) return
        audio.advance()
        // The heart cannot jump: it closes on the cursor at most HEART_SPEED pixels a tick.
        val wantX = mouseX.coerceIn(panelX + MARGIN, panelX + panelWidth - MARGIN)
        val wantY = mouseY.coerceIn(panelY + MARGIN, panelY + panelHeight - MARGIN)
        val gap = hypot(wantX - heartX, wantY - heartY)
        // Example: heart at x 100, cursor at 110 gives gap 10 > 4, so step is 0.4 and the heart
        // moves 4 px; within 4 px it lands on the cursor.
        val step = if (gap > HEART_SPEED) HEART_SPEED / gap else 1.0
        heartX += (wantX - heartX) * step
        heartY += (wantY - heartY) * step

        if (wave < totalWaves) {
            if (waveTick == 0) startWave()
            // Shots are thrown in the first part of a wave; the rest lets the panel clear.
            if (waveTick < THROW_TICKS && waveTick % throwInterval() == 0) throwShot()
            if (++waveTick >= WAVE_TICKS) {
                wave++
                waveTick = 0
            }
        }

        // Counting down before the shot loop means a hit keeps the heart untouchable for the next
        // nine ticks, and it can be hit again on the tenth.
        if (graceTicks > 0) graceTicks--
        val it = shots.iterator()
        while (it.hasNext()) {
            val s = it.next()
            s.x += s.vx
            s.y += s.vy
            // After a hit the heart is briefly untouchable, so one volley costs one hit.
            if (graceTicks == 0 && hypot(s.x - heartX, s.y - heartY) < HEART_RADIUS + s.radius) {
                hits++
                graceTicks = GRACE_TICKS
                it.remove()
            } else if (s.x < panelX - s.radius || s.x > panelX + panelWidth + s.radius ||
                s.y < panelY - s.radius || s.y > panelY + panelHeight + s.radius
            ) {
                it.remove()
            }
        }
    }

    /** Hits since the last call; the count starts again at zero. */
    fun drainHits(): Int = hits.also { hits = 0 }

    /**
     * The shot list must also be empty, so the field keeps running after the last wave until the
     * final shots leave or hit.
     */
    fun finished(): Boolean = active && wave >= totalWaves && shots.isEmpty()

    /** Share of the waves survived so far, 0..1. */
    fun extractionProgress(): Double =
        if (totalWaves <= 0) 1.0 else ((wave + waveTick.toDouble() / WAVE_TICKS) / totalWaves).coerceIn(0.0, 1.0)

    fun render(graphics: GuiGraphics, ticks: Double, integrity: Int) {
        val wash = (sin(ticks * 0.08) + 1.0) * 0.5
        graphics.fill(panelX + 3, panelY + 3, panelX + panelWidth - 3, panelY + panelHeight - 3, withAlpha(BACKDROP, 30 + (wash * 20).toInt()))
        val shotColour = 0xFF000000.toInt() or SoulThreadColours.aura(donorColour, integrity)
        for (s in shots) {
            val r = s.radius.toInt().coerceAtLeast(1)
            val x = s.x.toInt()
            val y = s.y.toInt()
            graphics.fill(x - r, y - r, x + r, y + r, if (s.style == STYLE_WITCH) WITCH_BREW else shotColour)
        }
        // The heart beats faster as integrity falls and blinks while it is untouchable.
        if (graceTicks > 0 && (graceTicks / 2) % 2 == 0) return
        // The sine speed runs from 0.25 at integrity 100 to 0.65 at 0; the heart grows by one
        // pixel while the sine is above 0.6.
        val beat = if (sin(ticks * (0.25 + (100 - integrity.coerceIn(0, 100)) * 0.004)) > 0.6) 1 else 0
        val x = heartX.toInt()
        val y = heartY.toInt()
        val core = 0xFF000000.toInt() or SoulThreadColours.core(integrity)
        val size = HEART_RADIUS.toInt() + beat
        graphics.fill(x - size, y - size + 1, x + size, y + 1, core)
        graphics.fill(x - size + 1, y + 1, x + size - 1, y + size - 1, core)
        graphics.fill(x - 1, y + size - 1, x + 1, y + size, core)
    }

    private fun startWave() {
        audio.play(FieldAudio.memoryFor(theme), 0.6f, essential = true)
        // Themes with a field burst open each wave with a ring of slow shots from the point across
        // the panel from the heart.
        val burst = FieldAudio.fieldBurstFor(theme) ?: return
        audio.play(burst, 0.7f, essential = true)
        // The heart mirrored through the panel centre: with the centre at 100 and the heart at 60,
        // cx is 140.
        val cx = 2 * (panelX + panelWidth / 2.0) - heartX
        val cy = 2 * (panelY + panelHeight / 2.0) - heartY
        for (i in 0 until BURST_SHOTS) {
            val angle = 2 * Math.PI * i / BURST_SHOTS
            shots.add(Shot(cx, cy, cos(angle) * BURST_SPEED, sin(angle) * BURST_SPEED, SHOT_RADIUS, STYLE_PLAIN))
        }
    }

    /** A shot from a random edge, aimed at where the heart is now. */
    private fun throwShot() {
        val style = when {
            witchDonor -> STYLE_WITCH
            skeletonDonor -> STYLE_ARROW
            else -> STYLE_PLAIN
        }
        // Edges 0 and 1 are the left and right sides at a random height; 2 and 3 are top and
        // bottom at a random x. A seed reproduces the draw order nextInt, nextDouble, nextFloat,
        // so reordering them changes every pattern.
        val edge = random.nextInt(4)
        val along = random.nextDouble()
        val x = when (edge) { 0 -> panelX.toDouble(); 1 -> (panelX + panelWidth).toDouble(); else -> panelX + along * panelWidth }
        val y = when (edge) { 2 -> panelY.toDouble(); 3 -> (panelY + panelHeight).toDouble(); else -> panelY + along * panelHeight }
        val speed = when (style) {
            STYLE_ARROW -> themeSpeed() * 1.5
            STYLE_WITCH -> themeSpeed() * 0.7
            else -> themeSpeed()
        }
        val radius = if (style == STYLE_WITCH) SHOT_RADIUS * 2 else SHOT_RADIUS
        // Held to at least 1 so a heart on the throw point does not divide by zero.
        val d = hypot(heartX - x, heartY - y).coerceAtLeast(1.0)
        shots.add(Shot(x, y, (heartX - x) / d * speed, (heartY - y) / d * speed, radius, style))
        audio.play(FieldAudio.strikeFor(style), 0.45f, 0.9f + random.nextFloat() * 0.2f, cooldownTicks = 2)
    }

    /**
     * As an expression over the enum, this when must cover every ProjectileTheme; a new theme will
     * not compile until it has a speed here.
     */
    private fun themeSpeed(): Double = when (theme) {
        ProjectileTheme.ARCANE -> 1.6
        ProjectileTheme.GRAZER -> 1.2
        ProjectileTheme.SNOW -> 1.0
    }

    /** Unstable procedures throw nearly twice as often. */
    private fun throwInterval(): Int = if (unstable) 6 else 10

    /**
     * Replaces the top byte: alpha 40 keeps the RGB and sets 0x28; alpha is first clamped to
     * 0..255.
     */
    private fun withAlpha(colour: Int, alpha: Int): Int = (colour and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)

    private class Shot(var x: Double, var y: Double, val vx: Double, val vy: Double, val radius: Double, val style: Int)

    private companion object {
        const val WAVE_TICKS = 80
        const val THROW_TICKS = 60
        const val HEART_SPEED = 4.0
        const val HEART_RADIUS = 4.0
        const val SHOT_RADIUS = 2.0
        const val MARGIN = 6.0
        const val GRACE_TICKS = 10
        const val BURST_SHOTS = 8
        const val BURST_SPEED = 0.9

        // Strike styles, matching FieldAudio.strikeFor.
        const val STYLE_PLAIN = 0
        const val STYLE_ARROW = 1
        const val STYLE_WITCH = 2

        const val BACKDROP = 0xFF4C2527.toInt()
        const val WITCH_BREW = 0xFF6A3D8C.toInt()
    }
}
