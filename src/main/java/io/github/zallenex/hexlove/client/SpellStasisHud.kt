/*
 * Shows a row-stacked grid of snowflake icons with timer bars next to the hotbar, one for each
 * stasis entity in the client level whose caster UUID string matches the local player. collectMine
 * filters those entities and sorts them by m_19879_, so each keeps its slot from frame to frame.
 * tryRender lays out at most 12 icons, 4 per row, with rows stacking upward. It picks each icon's
 * atlas cell from elapsed life, a hash of m_19879_ and the entity's form. timerColour turns the
 * remaining fraction into the bar colour, and hasAny runs the same ownership test but stops at the
 * first hit.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.entity.spell.SpellStasisEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

@OnlyIn(Dist.CLIENT)
object SpellStasisHud {

    /**
     * The atlas holds 4 animation frames across and 5 forms × 3 variants down, each cell ICON
     * pixels square, which makes 32 × 120 pixels.
     */
    private val ATLAS: ResourceLocation = ResourceLocation("hexlove", "textures/gui/spell_stasis_snowflakes.png")

    private const val ICON = 8
    private const val FRAMES = 4
    private const val VARIANTS = 3
    private const val FORMS = 5
    private const val ATLAS_W = FRAMES * ICON
    private const val ATLAS_H = FORMS * VARIANTS * ICON

    /**
     * Icons start HOTBAR_HALF + HOTBAR_GAP pixels right of the screen centre.
     */
    private const val HOTBAR_HALF = 91
    private const val HOTBAR_GAP = 2

    private const val PER_ROW = 4
    private const val MAX_ROWS = 3
    private const val MAX_DISPLAY = PER_ROW * MAX_ROWS // 12

    private const val STEP_X = 9
    private const val STEP_Y = 11

    fun tryRender(client: Minecraft, graphics: GuiGraphics) {
        if (client.f_91073_ == null) return
        val self = client.f_91074_ ?: return
        val selfUuid = self.m_20148_().toString()

        // Only the first 12 entities after sorting are drawn, and any others are dropped.
        val mine = collectMine(client, selfUuid).take(MAX_DISPLAY)
        if (mine.isEmpty()) return

        val screenW = graphics.m_280182_()
        val screenH = graphics.m_280206_()
        val baseX = screenW / 2 + HOTBAR_HALF + HOTBAR_GAP
        val baseY = screenH - 8 - ICON - 4

        graphics.m_286007_ {
            mine.forEachIndexed { index, entity ->
                val row = index / PER_ROW
                val col = index % PER_ROW
                val x = baseX + col * STEP_X
                // Example: index 5 falls in row 1, column 1, so it is drawn at baseX + 9 and baseY
                // - 11.
                val y = baseY - row * STEP_Y

                // Clamping life to at least 1 avoids dividing by zero. Example: lifeTicks 100 and
                // remaining 25 give lifeFraction 0.25 and urgency 0.75, which turns shaking on and
                // selects frame 3.
                val life = entity.lifeTicks.coerceAtLeast(1)
                val remaining = entity.remaining.coerceAtLeast(0)
                val lifeFraction = remaining.toFloat() / life
                val urgency = 1f - lifeFraction
                val isLastThirtyPct = urgency > 0.7f

                val t = entity.f_19797_ + client.m_91296_()
                val shakeAmp = if (isLastThirtyPct) 1 else 0
                // Results are truncated toward zero and clamped, so each offset is -1, 0 or 1;
                // adding index keeps neighbouring icons out of step.
                val shakeX = if (shakeAmp == 0) 0 else Mth.m_14031_(t * 1.9f + index).toInt().coerceIn(-1, 1)
                val shakeY = if (shakeAmp == 0) 0 else Mth.m_14089_(t * 2.2f + index).toInt().coerceIn(-1, 1)

                val frame = (urgency * FRAMES).toInt().coerceIn(0, FRAMES - 1)
                val hash = entity.m_19879_()
                // The multiplication may wrap on Int overflow; ushr 30 keeps the top two bits (0
                // to 3), and % 3 folds that to 0, 1 or 2, with 3 landing on 0.
                val variant = ((hash * -1640531535) ushr 30) % VARIANTS
                val variantSafe = if (variant < 0) variant + VARIANTS else variant
                val formRow = entity.form.ordinal

                val u = frame * ICON
                // Example: form ordinal 2 with variant 1 selects atlas row 7, so v = 56.
                val v = (formRow * VARIANTS + variantSafe) * ICON

                graphics.m_280163_(ATLAS, x + shakeX, y + shakeY, u.toFloat(), v.toFloat(), ICON, ICON, ATLAS_W, ATLAS_H)

                val barWidth = ICON
                val filled = (barWidth * lifeFraction).toInt().coerceIn(0, barWidth)
                val timerArgb = timerColour(lifeFraction)
                val barY = y + ICON
                // A dark one-pixel strip under the icon, then the lit part over it; lifeFraction
                // 0.25 fills 2 of the 8 pixels.
                graphics.m_280509_(x, barY, x + barWidth, barY + 1, 0xC0000000.toInt())
                if (filled > 0) graphics.m_280509_(x, barY, x + filled, barY + 1, timerArgb)
            }
        }
    }

    /** Cyan when full, yellow at half, red when nearly expired. */
    private fun timerColour(fraction: Float): Int {
        // f is split at 0.5 and each half is rescaled to its own 0 to 1 t, so the two halves blend
        // between separate pairs of channel values and meet at (240, 210, 100).
        val f = fraction.coerceIn(0f, 1f)
        val (r, g, b) = if (f > 0.5f) {
            val t = (f - 0.5f) * 2f
            Triple(Mth.m_14179_(t, 240f, 90f), Mth.m_14179_(t, 210f, 220f), Mth.m_14179_(t, 100f, 240f))
        } else {
            val t = f * 2f
            Triple(Mth.m_14179_(t, 240f, 240f), Mth.m_14179_(t, 90f, 210f), Mth.m_14179_(t, 90f, 100f))
        }
        // Packs full alpha with each channel clamped to 0–255.
        return (0xFF shl 24) or (r.toInt().coerceIn(0, 255) shl 16) or
            (g.toInt().coerceIn(0, 255) shl 8) or b.toInt().coerceIn(0, 255)
    }

    private fun collectMine(client: Minecraft, casterUuid: String): List<SpellStasisEntity> {
        val level = client.f_91073_ ?: return emptyList()
        val out = ArrayList<SpellStasisEntity>()
        for (entity in level.m_104735_()) {
            // Matching is a string comparison, which is why callers pass the player's UUID through
            // toString first.
            if (entity is SpellStasisEntity && entity.casterUuidClient == casterUuid) {
                out.add(entity)
            }
        }
        // Sorting makes the cut at 12 and each entity's slot the same on every frame.
        return out.sortedBy { it.m_19879_() }
    }

    /** Whether the local player has any stasis entities in the client level. */
    fun hasAny(client: Minecraft): Boolean {
        val level = client.f_91073_ ?: return false
        val self = client.f_91074_ ?: return false
        val selfUuid = self.m_20148_().toString()
        for (entity in level.m_104735_()) {
            if (entity is SpellStasisEntity && entity.casterUuidClient == selfUuid) return true
        }
        return false
    }
}
