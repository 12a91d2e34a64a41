package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.entity.spell.SpellAreaEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Draws the visuals of area spell hexes, one style per [AreaKind]: flat plots,
 * columns and cubes from [SpellCubeMeshes], and billboarded puff clouds for
 * wool and ink.
 */
class SpellAreaRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellAreaEntity>(context) {

    companion object {
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")
        private const val FADE_IN = 15f
        private const val FADE_OUT = 15f
        private const val FADE_OUT_RAIN = 25f
        private const val FANG_OPEN_TICKS = 6f
        private const val QUICKSAND_OPEN_TICKS = 9f
        private const val QUICKSAND_ARMS = 3
        private const val QUICKSAND_ARM_STEPS = 7
        private const val QUICKSAND_TWIST = 2.1
        private const val QUICKSAND_SPIN = 0.028f
        private const val QUICKSAND_RIM = 12
        private const val QUICKSAND_BUBBLES = 4
        private const val QUICKSAND_BUBBLE_PERIOD = 34f
        private const val QUICKSAND_WET = 0x594326
        private const val QUICKSAND_BODY = 0x8A6C3C
        private const val QUICKSAND_DRY = 0xC7A566
        private const val QUICKSAND_THROAT = 0x30240F
        private val WOOL_PUFF = ResourceLocation("hexlove", "textures/entity/wool_puff.png")
        private const val GOLDEN_ANGLE = 2.3999631f
        private const val WOOL_PUFFS = 17
        private const val WOOL_FILL = 0.62f
        private const val WOOL_FLATTEN = 0.72f
        private const val WOOL_CENTRE_LIFT = 0.42f
        private const val WOOL_PUFF_MIN = 0.34f
        private const val WOOL_PUFF_MAX = 0.56f
        private const val WOOL_ALPHA_MIN = 190f
        private const val WOOL_ALPHA_MAX = 245f
        private const val WOOL_DRIFT = 0.05f
        private const val WOOL_SPIN = 0.008f
        private const val WOOL_GROW_TICKS = 7f
        private const val WOOL_START_SCALE = 0.35f
        private const val WOOL_MIN_BLOCK_LIGHT = 7
        private const val WOOL_CROWN = 0xFFFFFF
        private const val WOOL_BODY = 0xF9F4EA
        private const val WOOL_UNDER = 0xD3CBB7
        private const val WOOL_CHARRED = 0x1A1310
        private const val WOOL_BURN_TICKS = 15f
        private const val WOOL_CHAR_TICKS = 3f
        private const val WOOL_VANISH_FADE = 2f
        private val INK_BLOB = ResourceLocation("hexlove", "textures/entity/ink_blob.png")
        private const val INK_PUFFS = 13
        private const val INK_FILL = 0.6f
        private const val INK_FLATTEN = 0.78f
        private const val INK_CENTRE_LIFT = 0.38f
        private const val INK_PUFF_MIN = 0.42f
        private const val INK_PUFF_MAX = 0.66f
        private const val INK_ALPHA_MIN = 165f
        private const val INK_ALPHA_MAX = 235f
        private const val INK_DRIFT = 0.06f
        private const val INK_SPIN = 0.004f
        private const val INK_MIN_BLOCK_LIGHT = 5
        private const val INK_DEEP = 0x10121E
        private const val INK_TOP = 0x2A2E44
    }

    override fun m_5478_(entity: SpellAreaEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellAreaEntity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int
    ) {
        // An ordinal outside the enum range, negative included, falls back to PIG_MUD instead of
        // throwing.
        val kind = AreaKind.entries.getOrElse(entity.kindOrdinal) { AreaKind.PIG_MUD }
        // Radius never drops below 0.5, even when the synced value is zero or negative.
        val radius = maxOf(0.5f, entity.syncedRadius)
        // A shell colour of 0 means unset and takes the kind's default, so pure black can never be
        // chosen. Mud ignores this and always uses the default.
        val colour = if (entity.shellColour != 0) entity.shellColour else kind.defaultColour
        // Adding partialTick keeps motion smooth between ticks. Every draw routine takes this
        // fractional age.
        val age = entity.f_19797_ + partialTick
        val life = entity.syncedLifetime
        val remaining = (life - age).coerceAtLeast(0f)
        // Goes linearly from 1 to 0 over the last FADE_OUT ticks: 6 ticks left gives 0.4, and past
        // the lifetime it is 0.
        val topFade = if (remaining < FADE_OUT) (remaining / FADE_OUT).coerceIn(0f, 1f) else 1f

        // Every draw routine is wrapped in this m_85836_/m_85849_ pair, so offsets and rotations
        // made inside it do not reach the super call.
        pose.m_85836_()
        when (kind) {
            AreaKind.PIG_MUD -> drawMud(pose, buffers, radius, kind.defaultColour, topFade)
            AreaKind.SHEEP_WOOL -> drawWool(pose, buffers, entity, radius, age, topFade, packedLight)
            AreaKind.CREEPER_BLAST -> drawBlast(pose, buffers, radius, colour, age, topFade)
            AreaKind.GHAST_CRATER -> drawFire(pose, buffers, radius, age, topFade)
            // Rain gets the raw lifetime instead of topFade because it runs its own longer fade.
            AreaKind.RAIN_CLOUD -> drawRain(pose, buffers, radius, colour, age, life)
            AreaKind.MOOSHROOM_ZONE -> drawMushroom(pose, buffers, radius, age, topFade)
            AreaKind.ELDER_BEAM -> drawElderBeam(pose, buffers, radius, age, topFade)
            AreaKind.EVOKER_FANG -> drawFang(pose, buffers, age, colour, topFade)
            AreaKind.SQUID_INK -> drawInk(pose, buffers, entity, radius, age, topFade, packedLight)
            AreaKind.QUICKSAND -> drawQuicksand(pose, buffers, radius, age, life, topFade)
            // A lingering witch cloud shows only the particles its entity emits.
            AreaKind.WITCH_LINGER -> {}
        }
        pose.m_85849_()
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight)
    }

    // ---- Per-hazard visuals ----

    /** Abstract tinted plot — a puddle of pig mud. */
    private fun drawMud(
        poseStack: PoseStack, buffer: MultiBufferSource, radius: Float,
        tint: Int, topFade: Float
    ) {
        poseStack.m_85836_()
        poseStack.m_85837_(0.0, 0.02, 0.0)
        // Scales a base alpha by topFade and clamps it to a byte. The same helper is repeated in
        // the other plot styles.
        val a1 = { alpha: Int -> (alpha * topFade).toInt().coerceIn(0, 255) }
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius, tint, a1(220))
        // A few mud splotches for texture; each offset builds on the previous one.
        poseStack.m_85837_(radius * 0.25, 0.005, radius * 0.15)
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius * 0.45f, 0x8A5A3A, a1(200))
        poseStack.m_85837_(-radius * 0.6, 0.005, -radius * 0.5)
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius * 0.35f, 0x8A5A3A, a1(200))
        poseStack.m_85837_(radius * 0.9, 0.005, -radius * 0.3)
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius * 0.28f, 0x5A3820, a1(220))
        poseStack.m_85849_()
    }

    /**
     * A puffy fleece hovering above the plot: a golden-angle (Fibonacci)
     * sphere of overlapping wool-puff billboards, drawn far-first from the
     * camera. Once ignited it chars and comes apart puff by puff.
     */
    private fun drawWool(
        poseStack: PoseStack, buffer: MultiBufferSource, entity: SpellAreaEntity,
        radius: Float, age: Float, topFade: Float, packedLight: Int
    ) {
        val mc = Minecraft.m_91087_()
        val cam = mc.f_91063_.m_109153_()
        val billboard = cam.m_253121_()
        // A floor so a cloud buried in a dark hall still reads soft and luminous.
        val light = LightTexture.m_109885_(
            maxOf(LightTexture.m_109883_(packedLight), WOOL_MIN_BLOCK_LIGHT),
            LightTexture.m_109894_(packedLight)
        )

        val grow = (age / WOOL_GROW_TICKS).coerceIn(0f, 1f)
        // Quadratic ease-out. At age 3.5, grow is 0.5, easeOut is 0.75 and scale is 0.35 + 0.65 *
        // 0.75 ≈ 0.84.
        val easeOut = 1f - (1f - grow) * (1f - grow)
        val scale = WOOL_START_SCALE + (1f - WOOL_START_SCALE) * easeOut

        // Burn-down: once ignited the wool chars over WOOL_CHAR_TICKS, then
        // breaks apart puff by puff.
        val ignitedAt = entity.syncedBurnStart
        // A negative burn start means not ignited, and -1 then keeps every burn branch off. The
        // start is compared on the same tick count as age.
        val burnAge = if (ignitedAt >= 0) age - ignitedAt else -1f
        // Goes from 0 to 1 over WOOL_CHAR_TICKS (3) ticks after ignition.
        val charred = if (burnAge >= 0f) (burnAge / WOOL_CHAR_TICKS).coerceIn(0f, 1f) else 0f

        val fill = radius * WOOL_FILL * scale
        val centreY = radius * WOOL_CENTRE_LIFT
        val crown = WOOL_CROWN

        // Camera position in the entity's local frame — used to paint far-first.
        val camLx = (cam.m_90583_().f_82479_ - entity.m_20185_()).toFloat()
        val camLy = (cam.m_90583_().f_82480_ - entity.m_20186_()).toFloat()
        val camLz = (cam.m_90583_().f_82481_ - entity.m_20189_()).toFloat()

        // Golden-angle sphere positions, squashed vertically, each wandering
        // slowly. Each entry is x, y, z, squared camera distance, puff index.
        val puffs = ArrayList<FloatArray>(WOOL_PUFFS)
        for (i in 0 until WOOL_PUFFS) {
            // Half-step offsets keep the first and last puffs off the poles, where pr would be 0.
            // For 17 puffs yy runs from about 0.94 down to about -0.94.
            val yy = 1f - 2f * ((i + 0.5f) / WOOL_PUFFS)
            // The clamp stops float rounding from feeding a tiny negative into sqrt.
            val pr = sqrt((1f - yy * yy).coerceAtLeast(0f))
            val theta = GOLDEN_ANGLE * i
            val wob = radius * WOOL_DRIFT
            val x = cos(theta) * pr * fill + sin(age * 0.045f + i) * wob
            val y = yy * fill * WOOL_FLATTEN + centreY + sin(age * 0.037f + i * 1.7f) * wob
            val z = sin(theta) * pr * fill + cos(age * 0.041f + i * 2.3f) * wob
            val dx = x - camLx
            val dy = y - camLy
            val dz = z - camLz
            // The index is stored as a float so it survives the sort. Small integers convert back
            // exactly.
            puffs.add(floatArrayOf(x, y, z, dx * dx + dy * dy + dz * dz, i.toFloat()))
        }
        // Translucent quads must be painted back to front, or the near puffs hide the blending of
        // the far ones.
        puffs.sortByDescending { it[3] } // draw far first, near last

        for (p in puffs) {
            val i = p[4].toInt()
            // Per-puff size + opacity variety so it reads as loose, uneven cotton
            // rather than a lattice of identical clouds.
            val vary = (i * 0.6180339f) % 1f
            val half = radius * (WOOL_PUFF_MIN + (WOOL_PUFF_MAX - WOOL_PUFF_MIN) * vary) * scale
            // Belly darker than crown — a soft vertical gradient across the fleece.
            val crownT = ((p[1] - centreY) / (radius * WOOL_FILL * WOOL_FLATTEN + 1e-4f)).coerceIn(-1f, 1f)
            // Above the centre it blends body toward crown. Below, crownT + 1 maps -1..0 onto
            // under-to-body.
            val lit = if (crownT > 0f) lerpColour(WOOL_BODY, crown, crownT)
                      else lerpColour(WOOL_UNDER, WOOL_BODY, crownT + 1f)

            // Charred puffs vanish one by one, staggered per puff.
            var base = lit
            var burnFade = 1f
            if (burnAge >= 0f) {
                base = lerpColour(lit, WOOL_CHARRED, charred)
                // Larger vary means later: puff 0 goes at 3 ticks, puff 1 at about 10.4.
                val vanish = 3f + (((i * 0.6180339f) % 1f) * 12f) // staggered 3..15 ticks
                if (burnAge >= vanish) continue
                // Fades linearly over the last WOOL_VANISH_FADE ticks. With vanish 10 and burnAge
                // 9, burnFade is 0.5.
                if (burnAge > vanish - WOOL_VANISH_FADE) {
                    burnFade = 1f - (burnAge - (vanish - WOOL_VANISH_FADE)) / WOOL_VANISH_FADE
                }
            }
            // Alpha is the product of the fade-out, the grow-in and the burn fade, so any one of
            // them at 0 hides the puff.
            val puffAlpha = ((WOOL_ALPHA_MIN + (WOOL_ALPHA_MAX - WOOL_ALPHA_MIN) * vary) * topFade * grow * burnFade)
                .toInt().coerceIn(0, 255)
            // Skips puffs that would be invisible.
            if (puffAlpha <= 0) continue

            // A lazy, alternating roll so each puff's quad doesn't sit identical.
            val spin = i * 2.399963f + age * WOOL_SPIN * (if ((i and 1) == 0) 1f else -1f)
            poseStack.m_85836_()
            poseStack.m_85837_(p[0].toDouble(), p[1].toDouble(), p[2].toDouble())
            SpellCubeMeshes.drawBillboard(poseStack, buffer, WOOL_PUFF, billboard, half, base, puffAlpha, spin, light)
            poseStack.m_85849_()
        }
    }

    /**
     * Squid ink — a dark mass cloaking the plot: a ball of big soft ink-blob
     * billboards that slowly drifts, drawn far-first from the camera. Thins and
     * shrinks as the cloud runs out.
     */
    private fun drawInk(
        poseStack: PoseStack, buffer: MultiBufferSource, entity: SpellAreaEntity,
        radius: Float, age: Float, topFade: Float, packedLight: Int
    ) {
        val cam = Minecraft.m_91087_().f_91063_.m_109153_()
        val billboard = cam.m_253121_()
        // A small block-light floor so the ink never goes fully unlit.
        val light = LightTexture.m_109885_(
            maxOf(LightTexture.m_109883_(packedLight), INK_MIN_BLOCK_LIGHT),
            LightTexture.m_109894_(packedLight)
        )

        // 1 at birth, easing to 0 as the cloud dissipates — it thins and pulls
        // back in toward the plot's centre instead of vanishing all at once.
        val life = entity.syncedLifetime.toFloat().coerceAtLeast(1f)
        val clearing = ((life - age) / life).coerceIn(0f, 1f)
        // Shrinks from 1 to 0.4. At half its life clearing is 0.5, so wisp is 0.7.
        val wisp = 0.4f + clearing * 0.6f

        val fill = radius * INK_FILL * wisp
        val centreY = radius * INK_CENTRE_LIFT

        val camLx = (cam.m_90583_().f_82479_ - entity.m_20185_()).toFloat()
        val camLy = (cam.m_90583_().f_82480_ - entity.m_20186_()).toFloat()
        val camLz = (cam.m_90583_().f_82481_ - entity.m_20189_()).toFloat()

        // Each entry is x, y, z, squared camera distance, puff index.
        val puffs = ArrayList<FloatArray>(INK_PUFFS)
        for (i in 0 until INK_PUFFS) {
            val yy = 1f - 2f * ((i + 0.5f) / INK_PUFFS)
            val pr = sqrt((1f - yy * yy).coerceAtLeast(0f))
            val theta = GOLDEN_ANGLE * i
            val drift = radius * INK_DRIFT
            val x = cos(theta) * pr * fill + sin(age * 0.028f + i * 1.13f) * drift
            val y = yy * fill * INK_FLATTEN + centreY + sin(age * 0.023f + i * 1.71f) * drift * 1.3f
            val z = sin(theta) * pr * fill + cos(age * 0.025f + i * 2.31f) * drift
            val dx = x - camLx
            val dy = y - camLy
            val dz = z - camLz
            puffs.add(floatArrayOf(x, y, z, dx * dx + dy * dy + dz * dz, i.toFloat()))
        }
        puffs.sortByDescending { it[3] } // far first, near last

        for (p in puffs) {
            val i = p[4].toInt()
            val vary = (i * 0.6180339f) % 1f
            val half = radius * (INK_PUFF_MIN + (INK_PUFF_MAX - INK_PUFF_MIN) * vary) * wisp
            // Below the centre stays at the deepest tone; above it blends toward
            // the top tone, so it reads as a rounded body.
            val depth = ((p[1] - centreY) / (radius * INK_FILL * INK_FLATTEN + 1e-4f)).coerceIn(-1f, 1f)
            val tint = if (depth <= 0f) INK_DEEP else lerpColour(INK_DEEP, INK_TOP, depth)
            // Heavy, lightly-varied opacity per puff.
            val alpha = ((INK_ALPHA_MIN + (INK_ALPHA_MAX - INK_ALPHA_MIN) * vary) * topFade * clearing).toInt().coerceIn(0, 255)
            if (alpha <= 0) continue

            val spin = i * 2.399963f + age * INK_SPIN * (if ((i and 1) == 0) 1f else -1f)
            poseStack.m_85836_()
            poseStack.m_85837_(p[0].toDouble(), p[1].toDouble(), p[2].toDouble())
            SpellCubeMeshes.drawBillboard(poseStack, buffer, INK_BLOB, billboard, half, tint, alpha, spin, light)
            poseStack.m_85849_()
        }
    }

    /** Linear blend between two 0xRRGGBB colours (for the belly-to-crown wash). */
    private fun lerpColour(a: Int, b: Int, t: Float): Int {
        // t is clamped, and each channel is blended separately and truncated toward zero. The
        // result carries no alpha byte.
        val k = t.coerceIn(0f, 1f)
        val r = ((a shr 16) and 0xFF) + (((b shr 16) and 0xFF) - ((a shr 16) and 0xFF)) * k
        val g = ((a shr 8) and 0xFF) + (((b shr 8) and 0xFF) - ((a shr 8) and 0xFF)) * k
        val bl = (a and 0xFF) + ((b and 0xFF) - (a and 0xFF)) * k
        return (r.toInt() shl 16) or (g.toInt() shl 8) or bl.toInt()
    }

    /** Quick bright flash and expanding glow. */
    private fun drawBlast(
        poseStack: PoseStack, buffer: MultiBufferSource, radius: Float, colour: Int,
        age: Float, topFade: Float
    ) {
        val flashTicks = 8f
        val glowTicks = 20f
        poseStack.m_85836_()
        poseStack.m_85837_(0.0, 0.5, 0.0)
        // For the first 8 ticks the flash grows from 0.4r to 1.7r, fades from 255 to 0 and turns
        // faster with age.
        if (age < flashTicks) {
            val prog = age / flashTicks
            val size = radius * (0.4f + prog * 1.3f)
            val a = ((1f - prog) * 255f * topFade).toInt().coerceIn(0, 255)
            poseStack.m_85836_()
            poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 20f))
            SpellCubeMeshes.drawCube(poseStack, buffer, size, 0xFFF3A6, a, translucent = true)
            poseStack.m_85849_()
        }
        // For 20 ticks the glow grows from 0.9r to 1.4r, with alpha from 180 to 0. After that the
        // blast draws nothing.
        if (age < glowTicks) {
            val prog = age / glowTicks
            val size = radius * (0.9f + prog * 0.5f)
            val a = ((1f - prog) * 180f * topFade).toInt().coerceIn(0, 180)
            SpellCubeMeshes.drawCube(poseStack, buffer, size, colour, a, translucent = true)
        }
        poseStack.m_85849_()
    }

    /** A lit patch with a bright twisting flame on top. */
    private fun drawFire(
        poseStack: PoseStack, buffer: MultiBufferSource, radius: Float,
        age: Float, topFade: Float
    ) {
        poseStack.m_85836_()
        poseStack.m_85837_(0.0, 0.02, 0.0)
        val a1 = { alpha: Int -> (alpha * topFade).toInt().coerceIn(0, 255) }
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius, 0x3A1004, a1(220))
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius * 0.7f, 0xE84A10, a1(200))
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius * 0.4f, 0xFFC66A, a1(220))
        poseStack.m_85837_(0.0, 0.02, 0.0)
        // The rotation comes after the floor plots, so only the flame columns turn.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 40f))
        // Flame height swings between 0.45 and 0.75, and the inner column is 1.3 times as tall.
        val flameHeight = 0.6f + sin(age * 0.3f) * 0.15f
        SpellCubeMeshes.drawColumn(poseStack, buffer, radius * 0.35f, flameHeight, 0xFF8020, a1(220))
        SpellCubeMeshes.drawColumn(poseStack, buffer, radius * 0.2f, flameHeight * 1.3f, 0xFFF080, a1(200))
        poseStack.m_85849_()
    }

    /**
     * A dashed ring of ground marks under a cluster of cloud cubes hanging high
     * overhead. The whole visual fades in as it opens and out as it closes.
     *
     * @param lifetime total hex lifetime in ticks, used to fade the visual out.
     */
    private fun drawRain(
        poseStack: PoseStack, buffer: MultiBufferSource, radius: Float,
        colour: Int, age: Float, lifetime: Int
    ) {
        val fadeIn = if (age < FADE_IN) (age / FADE_IN).coerceIn(0f, 1f) else 1f
        val stillRaining = lifetime - age
        // Ten ticks left gives 0.4. Fade-in and fade-out multiply together, so a lifetime under 40
        // ticks never reaches full opacity.
        val fadeOut = if (stillRaining < FADE_OUT_RAIN)
            (stillRaining / FADE_OUT_RAIN).coerceIn(0f, 1f) else 1f
        val opacity = fadeIn * fadeOut

        poseStack.m_85836_()

        // Marks on the ground: every other slot of a slowly turning ring.
        val ripples = 24
        val rippleAlpha = (150 * opacity).toInt().coerceIn(0, 255)
        for (i in 0 until ripples) {
            // Only even slots draw, which leaves 12 marks.
            if (i % 2 == 1) continue
            val ang = (i.toDouble() / ripples) * Math.PI * 2 + age * 0.01
            val rr = radius
            poseStack.m_85836_()
            poseStack.m_85837_(cos(ang) * rr, 0.03, sin(ang) * rr)
            SpellCubeMeshes.drawFlat(poseStack, buffer, radius * 0.07f, colour, rippleAlpha)
            poseStack.m_85849_()
        }

        // Clouds: one cube per cloud, drifting high overhead.
        poseStack.m_85837_(0.0, 7.0, 0.0)
        val clouds = 14
        val cloudAlpha = (130 * opacity).toInt().coerceIn(0, 255)
        val slabAlpha = (90 * opacity).toInt().coerceIn(0, 255)
        for (i in 0 until clouds) {
            val t = i.toDouble() / clouds
            val ang = t * Math.PI * 2 * 1.618 + age * 0.012
            // Because 7 divides 14, this ratio is 0 for even i and 0.5 for odd i. The clouds sit
            // at 0.15r or 0.55r.
            val rr = radius * (0.15 + 0.80 * ((i * 7 % clouds).toDouble() / clouds))
            poseStack.m_85836_()
            poseStack.m_85837_(
                cos(ang) * rr,
                sin(age * 0.06f + i) * 0.18,
                sin(ang) * rr
            )
            val size = radius * 0.24f
            SpellCubeMeshes.drawCube(poseStack, buffer, size, colour, cloudAlpha, translucent = true)
            poseStack.m_85849_()
        }
        // The cloudbank core: one big block that anchors the formation.
        SpellCubeMeshes.drawCube(poseStack, buffer, radius * 0.42f, colour, slabAlpha, translucent = true)
        poseStack.m_85849_()
    }

    /** A mycelium floor with a slowly circling ring of little mushrooms. */
    private fun drawMushroom(
        poseStack: PoseStack, buffer: MultiBufferSource, radius: Float,
        age: Float, topFade: Float
    ) {
        poseStack.m_85836_()
        poseStack.m_85837_(0.0, 0.02, 0.0)
        val a1 = { alpha: Int -> (alpha * topFade).toInt().coerceIn(0, 255) }
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius, 0x4A0A0A, a1(220))
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius * 0.65f, 0x8A1E1E, a1(200))
        val n = 5
        for (i in 0 until n) {
            val ang = i.toDouble() / n * 2 * Math.PI + age * 0.02
            poseStack.m_85836_()
            poseStack.m_85837_(cos(ang) * radius * 0.55, 0.05, sin(ang) * radius * 0.55)
            // Stem, then the cap on top of it.
            SpellCubeMeshes.drawColumn(poseStack, buffer, 0.06f, 0.22f, 0xEEEEEE, a1(220))
            poseStack.m_85837_(0.0, 0.18, 0.0)
            // The last argument is true only while the visual fades out. The same holds for the
            // fang bricks.
            SpellCubeMeshes.drawCube(poseStack, buffer, 0.13f, 0xC81E1E, a1(220), topFade < 1f)
            poseStack.m_85849_()
        }
        poseStack.m_85849_()
    }

    /**
     * A sand pit that opens over the first ticks: layered floors with spiral
     * arms of grains turning toward a pulsing throat, a rim of bobbing posts,
     * and bubbles rising while enough lifetime remains.
     */
    private fun drawQuicksand(
        poseStack: PoseStack, buffer: MultiBufferSource, radius: Float,
        age: Float, lifetime: Int, topFade: Float
    ) {
        val open = (age / QUICKSAND_OPEN_TICKS).coerceIn(0f, 1f)
        // Ease-out from 0.25 to 1 over QUICKSAND_OPEN_TICKS (9). Every later size uses r, so the
        // whole pit opens together.
        val swell = 0.25f + 0.75f * (1f - (1f - open) * (1f - open))
        val r = radius * swell
        val a1 = { alpha: Int -> (alpha * topFade).toInt().coerceIn(0, 255) }
        poseStack.m_85836_()
        poseStack.m_85837_(0.0, 0.02, 0.0)
        SpellCubeMeshes.drawFlat(poseStack, buffer, r, QUICKSAND_WET, a1(228))
        poseStack.m_85837_(0.0, 0.006, 0.0)
        SpellCubeMeshes.drawFlat(poseStack, buffer, r * 0.78f, QUICKSAND_BODY, a1(215))
        val spin = age * QUICKSAND_SPIN
        poseStack.m_85837_(0.0, 0.006, 0.0)
        // Spiral arms of grains, shrinking toward the rim.
        for (armIndex in 0 until QUICKSAND_ARMS) {
            val armPhase = armIndex.toDouble() / QUICKSAND_ARMS * 2 * Math.PI
            for (step in 0 until QUICKSAND_ARM_STEPS) {
                // t runs from 1/7 to 1 and never reaches 0. Grains go from about 0.27r to 0.94r
                // out and shrink from about 0.19r to 0.11r.
                val t = (step + 1).toFloat() / QUICKSAND_ARM_STEPS
                val ang = armPhase + spin + t * QUICKSAND_TWIST
                val dist = r * (0.16f + 0.78f * t)
                val grain = if ((step and 1) == 0) QUICKSAND_DRY else QUICKSAND_BODY
                poseStack.m_85836_()
                poseStack.m_85837_(cos(ang) * dist, 0.0, sin(ang) * dist)
                SpellCubeMeshes.drawFlat(poseStack, buffer, r * (0.2f - 0.09f * t), grain, a1(200))
                poseStack.m_85849_()
            }
        }
        // Pulses between 0.14r and 0.26r.
        val throat = 0.2f + 0.06f * sin(-age * 0.09f)
        poseStack.m_85837_(0.0, 0.006, 0.0)
        SpellCubeMeshes.drawFlat(poseStack, buffer, r * throat, QUICKSAND_THROAT, a1(240))
        poseStack.m_85849_()

        // Rim posts, turning slowly against the arms.
        poseStack.m_85836_()
        for (i in 0 until QUICKSAND_RIM) {
            // Turns against the arms at 0.35 of their speed.
            val ang = i.toDouble() / QUICKSAND_RIM * 2 * Math.PI - spin * 0.35
            val bob = 0.02f + 0.022f * sin(age * 0.11f + i * 1.7f)
            poseStack.m_85836_()
            poseStack.m_85837_(cos(ang) * r * 1.02, 0.02, sin(ang) * r * 1.02)
            SpellCubeMeshes.drawColumn(poseStack, buffer, r * 0.085f, bob, QUICKSAND_DRY, a1(210))
            poseStack.m_85849_()
        }
        poseStack.m_85849_()

        val remaining = (lifetime - age).coerceAtLeast(0f)
        // Bubbles stop with 9 ticks or fewer left.
        if (remaining <= 9f) return

        // Bubbles that grow and rise over each cycle, skipping the cycle's tail.
        poseStack.m_85836_()
        for (i in 0 until QUICKSAND_BUBBLES) {
            // A 17-tick offset is half of the 34-tick period, so bubbles 0 and 2 rise together, as
            // do 1 and 3.
            val cycle = (age + i * 17f) % QUICKSAND_BUBBLE_PERIOD / QUICKSAND_BUBBLE_PERIOD
            // The last 15% of each cycle is skipped, so a bubble vanishes at about 15% alpha
            // instead of fading to nothing.
            if (cycle > 0.85f) continue
            val ang = i.toDouble() / QUICKSAND_BUBBLES * 2 * Math.PI + i * 2.4
            // Ring slots run i=0..3 to 0, 0.75, 0.5 and 0.25. That puts bubbles at 0.18r, 0.555r,
            // 0.43r and 0.305r.
            val dist = r * (0.18f + 0.5f * ((i * 7 % QUICKSAND_BUBBLES).toFloat() / QUICKSAND_BUBBLES))
            val size = r * 0.07f * (0.4f + cycle * 1.5f)
            val lift = 0.03f + cycle * 0.14f
            poseStack.m_85836_()
            poseStack.m_85837_(cos(ang) * dist, lift.toDouble(), sin(ang) * dist)
            SpellCubeMeshes.drawCube(poseStack, buffer, size, QUICKSAND_DRY, a1((215 * (1f - cycle)).toInt()), translucent = true)
            poseStack.m_85849_()
        }
        poseStack.m_85849_()
    }

    private fun drawElderBeam(poseStack: PoseStack, buffer: MultiBufferSource, radius: Float, age: Float, topFade: Float) {
        poseStack.m_85836_()
        val a1 = { alpha: Int -> (alpha * topFade).toInt().coerceIn(0, 255) }
        SpellCubeMeshes.drawFlat(poseStack, buffer, radius, 0x445E77, a1(160))
        // The beam height sways between 2.8 and 3.2.
        val h = 3.0f + sin(age * 0.15f) * 0.2f
        SpellCubeMeshes.drawColumn(poseStack, buffer, 0.12f, h, 0x88BFEE, a1(200))
        SpellCubeMeshes.drawColumn(poseStack, buffer, 0.06f, h * 1.05f, 0xFFFFFF, a1(240))
        poseStack.m_85849_()
    }

    /**
     * A spire of stacked cubes that rises over the first few ticks, with a
     * glow at its base that grows with it.
     */
    private fun drawFang(
        poseStack: PoseStack, buffer: MultiBufferSource, age: Float, colour: Int,
        topFade: Float
    ) {
        // The spire reaches its full 1.1 height after FANG_OPEN_TICKS (6) ticks.
        val grow = (age / FANG_OPEN_TICKS).coerceIn(0f, 1f)
        val fangHeight = 1.1f * grow

        poseStack.m_85836_()
        poseStack.m_85837_(0.0, 0.02, 0.0)
        // The fang is a spire of small cubes, narrowing upward.
        val bricks = 6
        val base = 0.28f
        // The range is inclusive, so 7 bricks are drawn. Width narrows from 0.28 to 0.084 and
        // alpha from 235 to 195.
        for (i in 0..bricks) {
            val t = i.toFloat() / bricks
            val yy = fangHeight * t
            val w = base * (1f - t * 0.7f)
            val a = ((235 - t * 40f) * topFade).toInt().coerceIn(0, 255)
            poseStack.m_85836_()
            poseStack.m_85837_(0.0, yy.toDouble(), 0.0)
            SpellCubeMeshes.drawCube(poseStack, buffer, w, 0xE6DDC4, a, topFade < 1f)
            poseStack.m_85849_()
        }
        // A small glow at the base, flaring with the grow-in.
        val ringA = (120 * topFade * grow).toInt().coerceIn(0, 255)
        SpellCubeMeshes.drawFlat(poseStack, buffer, 0.55f, colour, ringA)
        poseStack.m_85849_()
    }

    // Always rendered: the visuals reach well beyond the entity's own bounding box.
    override fun m_5523_(
        entity: SpellAreaEntity, camera: Frustum, camX: Double, camY: Double, camZ: Double
    ): Boolean = true
}
