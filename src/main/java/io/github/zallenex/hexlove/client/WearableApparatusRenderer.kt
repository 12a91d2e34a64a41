/*
 * Draws a belt of spell jars on the body and an infuser on an arm, building each part from
 * coloured boxes written straight into vertex buffers. Both public entry points return early
 * before any pose-stack call, then apply a humanoid model part to the pose stack and call the
 * private jar and infuser helpers. Every helper ends in box, which calls quad, which calls vertex.
 * Jar and buckle colours come from the stored spells, powder levels come from InfuserData, and
 * animation runs off the wearer's tick counter plus partialTick. Parts are mirrored onto one side
 * through outwardRange, with side -1 for the right arm and +1 for the left.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import io.github.zallenex.hexlove.item.InfuserData
import io.github.zallenex.hexlove.item.InfuserTier
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.spell.Spell
import net.minecraft.client.model.EntityModel
import net.minecraft.client.model.HumanoidModel
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.ItemStack
import org.joml.Matrix4f
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Holds no mutable state: every property is a constant, so the functions share nothing between
 * calls.
 */
object WearableApparatusRenderer {
    private val WHITE_TEXTURE = ResourceLocation("minecraft", "textures/misc/white.png")
    /**
     * Glowing parts (buckle gem, jar filaments, powder, heart) use this fixed value instead of
     * packedLight, so their light does not change with the wearer's surroundings.
     */
    private val FULL_BRIGHT = LightTexture.m_109885_(15, 15)

    /**
     * Colours are 0xRRGGBB with no alpha byte; vertex reads only the low 24 bits and takes alpha
     * as a separate argument.
     */
    private const val IRON = 0x111317
    private const val LEATHER_DEEP = 0x2A1018
    private const val LEATHER_DARK = 0x461B29
    private const val LEATHER = 0x6B2D3D
    private const val LEATHER_LIGHT = 0x985064
    private const val BRASS_DEEP = 0x4D2C13
    private const val BRASS_DARK = 0x765022
    private const val BRASS = 0xB37A36
    private const val BRASS_LIGHT = 0xE1B063
    private const val COPPER_LIGHT = 0xD7773E
    private const val GOLD_DARK = 0x79561D
    private const val GOLD = 0xD19B37
    private const val OBSIDIAN = 0x17111D
    private const val OBSIDIAN_LIGHT = 0x352B41
    private const val GLASS_DARK = 0x0B0B10
    private const val GLASS = 0x3B3442
    private const val GLASS_PURPLE = 0x4B3854
    private const val GLASS_GLINT = 0x8A7B91
    private const val GAUGE_FACE = 0xBBB0A1
    private const val TUBE_DARK = 0x35111E
    private const val TUBE = 0x681E37
    private const val AMETHYST = 0x8E46B0
    private const val POWDER_PURPLE = 0x4D2B58
    private const val POWDER_GLINT = 0xC378D8
    private const val POWDER_RED = 0x6F1D27
    private const val POWDER_RED_LIGHT = 0xBD5156
    private const val POWDER_RED_GLINT = 0xE58B75
    private const val CORAL_DARK = 0xB32650
    private const val CORAL_LIGHT = 0xFF8A9F

    @JvmStatic
    fun renderBelt(
        stack: ItemStack,
        contextModel: EntityModel<*>,
        poseStack: PoseStack,
        buffers: MultiBufferSource,
        wearer: LivingEntity,
        partialTick: Float,
        packedLight: Int
    ) {
        // Every early exit sits above the first pose-stack call, so that call and the matching one
        // at the end always run together; keep any new exits above it.
        if (stack.m_41619_() || wearer.m_20145_()) return
        val humanoid = contextModel as? HumanoidModel<*> ?: return
        // Slots map by index: 0–3 are the front jars, 4–5 hang on side -1 and 6–7 on side +1.
        val contents = SpellData.beltContents(stack)
        // mapNotNull drops stacks without a spell, so the buckle cycles only through spells that
        // are actually present.
        val colours = contents.mapNotNull(::spellColour)
        // Adding partialTick to the whole-tick count lets the sway and colour cycling move
        // smoothly between game ticks.
        val ticks = wearer.f_19797_.toDouble() + partialTick

        poseStack.m_85836_()
        // All coordinates after this line are in the body part's model space, measured in pixels.
        humanoid.f_102810_.m_104299_(poseStack)
        val pose = poseStack.m_85850_().m_252922_()
        val solid = buffers.m_6299_(RenderType.m_110458_(WHITE_TEXTURE))
        // Only boxes drawn with an alpha below 255 go to this second consumer.
        val glass = buffers.m_6299_(RenderType.m_110473_(WHITE_TEXTURE))

        // Four leather strips wrap the front, back and both flanks, and two thin bands trim the
        // front edge.
        box(solid, pose, packedLight, -4.35f, 8.35f, -2.43f, 4.35f, 10.15f, -2.01f, LEATHER)
        box(solid, pose, packedLight, -4.35f, 8.35f, 2.01f, 4.35f, 10.15f, 2.43f, LEATHER_DARK)
        box(solid, pose, packedLight, -4.43f, 8.35f, -2.00f, -4.01f, 10.15f, 2.00f, LEATHER_DARK)
        box(solid, pose, packedLight, 4.01f, 8.35f, -2.00f, 4.43f, 10.15f, 2.00f, LEATHER)
        box(solid, pose, packedLight, -4.20f, 8.28f, -2.53f, 4.20f, 8.58f, -2.42f, LEATHER_LIGHT)
        box(solid, pose, packedLight, -4.20f, 9.92f, -2.53f, 4.20f, 10.20f, -2.42f, LEATHER_DEEP)

        // The buckle is layered plates, each smaller and further out in -z, topped by the animated
        // gem.
        box(solid, pose, packedLight, -1.36f, 8.03f, -2.83f, 1.36f, 10.42f, -2.42f, BRASS_DARK)
        box(solid, pose, packedLight, -1.05f, 8.32f, -2.98f, 1.05f, 10.14f, -2.79f, BRASS)
        box(solid, pose, packedLight, -0.72f, 8.61f, -3.08f, 0.72f, 9.86f, -2.96f, IRON)
        val buckleColour = animatedBuckleColour(colours, ticks)
        box(solid, pose, FULL_BRIGHT, -0.36f, 8.78f, -3.14f, 0.36f, 9.69f, -3.07f, buckleColour)

        // Four 0.20-pixel brass rivets sit at the corners of the buckle plate.
        for ((rx, ry) in arrayOf(-1.12f to 8.20f, 0.92f to 8.20f, -1.12f to 9.98f, 0.92f to 9.98f)) {
            box(solid, pose, packedLight, rx, ry, -2.94f, rx + 0.20f, ry + 0.20f, -2.82f, BRASS_LIGHT)
        }

        // A missing slot becomes an empty stack, which draws the jar shell without a filament. The
        // index * 5 tick offset puts each jar's sway out of phase with its neighbours.
        val frontAnchors = floatArrayOf(-3.55f, -2.25f, 2.25f, 3.55f)
        for (index in frontAnchors.indices) {
            drawFrontJar(solid, glass, pose, packedLight, frontAnchors[index], contents.getOrNull(index) ?: ItemStack.f_41583_, ticks + index * 5.0)
        }

        val sideZ = floatArrayOf(-1.12f, 0.72f)
        // Each pass draws one jar on each flank at the same z: slots 4 and 5 go to side -1, slots
        // 6 and 7 to side +1.
        for (side in 0 until 2) {
            drawSideJar(solid, glass, pose, packedLight, -1.0f, sideZ[side], contents.getOrNull(4 + side) ?: ItemStack.f_41583_, ticks + (4 + side) * 5.0)
            drawSideJar(solid, glass, pose, packedLight, 1.0f, sideZ[side], contents.getOrNull(6 + side) ?: ItemStack.f_41583_, ticks + (6 + side) * 5.0)
        }

        for (rivetX in floatArrayOf(-3.72f, -2.88f, -1.78f, 1.58f, 2.68f, 3.52f)) {
            box(solid, pose, packedLight, rivetX, 8.68f, -2.56f, rivetX + 0.20f, 8.90f, -2.48f, BRASS_DEEP)
        }
        poseStack.m_85849_()
    }

    @JvmStatic
    fun renderInfuser(
        stack: ItemStack,
        contextModel: EntityModel<*>,
        poseStack: PoseStack,
        buffers: MultiBufferSource,
        wearer: LivingEntity,
        arm: HumanoidArm,
        partialTick: Float,
        packedLight: Int
    ) {
        if (stack.m_41619_() || wearer.m_20145_()) return
        // A stack with no tier draws nothing.
        val tier = InfuserData.tierOf(stack) ?: return
        val humanoid = contextModel as? HumanoidModel<*> ?: return
        // The right arm uses side -1, so helper x ranges are negated on that arm.
        val armPart = if (arm == HumanoidArm.RIGHT) humanoid.f_102811_ else humanoid.f_102812_
        val side = if (arm == HumanoidArm.RIGHT) -1.0f else 1.0f
        val ticks = wearer.f_19797_.toDouble() + partialTick

        poseStack.m_85836_()
        armPart.m_104299_(poseStack)
        val pose = poseStack.m_85850_().m_252922_()
        val solid = buffers.m_6299_(RenderType.m_110458_(WHITE_TEXTURE))
        val glass = buffers.m_6299_(RenderType.m_110473_(WHITE_TEXTURE))

        // Leather straps at both ends of the arm hold the infuser body between them.
        box(solid, pose, packedLight, -2.22f, 4.52f, -2.18f, 2.22f, 5.42f, 2.18f, LEATHER_DARK)
        box(solid, pose, packedLight, -2.22f, 9.62f, -2.18f, 2.22f, 10.50f, 2.18f, LEATHER)
        box(solid, pose, packedLight, -2.28f, 4.68f, -2.25f, 2.28f, 4.92f, 2.25f, LEATHER_LIGHT)
        box(solid, pose, packedLight, -2.28f, 10.20f, -2.25f, 2.28f, 10.43f, 2.25f, LEATHER_DEEP)

        // Any tier other than CRYSTALLIZED falls through to the brass design.
        if (tier == InfuserTier.CRYSTALLIZED) {
            drawCrystallizedInfuser(solid, glass, pose, packedLight, stack, side, ticks)
        } else {
            drawBrassInfuser(solid, glass, pose, packedLight, stack, side, ticks)
        }
        poseStack.m_85849_()
    }

    /**
     * Builds a jar 0.86 pixels wide centred on cx. The shell always draws; the coloured filament
     * is added only when the stack holds a spell.
     */
    private fun drawFrontJar(solid: VertexConsumer, glass: VertexConsumer, pose: Matrix4f, light: Int, cx: Float, stack: ItemStack, ticks: Double) {
        val left = cx - 0.43f
        val right = cx + 0.43f
        box(solid, pose, light, left - 0.08f, 9.34f, -2.88f, right + 0.08f, 9.72f, -2.42f, BRASS_DARK)
        box(solid, pose, light, left, 9.67f, -2.82f, right, 11.92f, -2.46f, GLASS_DARK)
        box(glass, pose, light, left + 0.08f, 9.79f, -2.91f, right - 0.08f, 11.76f, -2.80f, GLASS, 144)
        box(solid, pose, light, left - 0.08f, 11.76f, -2.88f, right + 0.08f, 12.16f, -2.42f, BRASS_DEEP)
        box(solid, pose, light, left - 0.05f, 9.60f, -2.96f, left + 0.08f, 12.00f, -2.88f, BRASS)
        box(solid, pose, light, right - 0.08f, 9.60f, -2.96f, right + 0.05f, 12.00f, -2.88f, BRASS_DARK)
        val colour = spellColour(stack) ?: return
        // Sway stays within ±0.08 pixels, and its period is 2π / 0.26, about 24.2 ticks.
        val sway = (sin(ticks * 0.26) * 0.08).toFloat()
        box(solid, pose, FULL_BRIGHT, cx - 0.09f + sway, 10.00f, -3.00f, cx + 0.09f + sway, 11.56f, -2.92f, colour)
    }

    /**
     * Builds the same jar as drawFrontJar turned sideways: width runs along z around the given z,
     * and depth runs outward in x on the given side.
     */
    private fun drawSideJar(solid: VertexConsumer, glass: VertexConsumer, pose: Matrix4f, light: Int, side: Float, z: Float, stack: ItemStack, ticks: Double) {
        val (outer, inner) = outwardRange(side, 4.16f, 4.58f)
        box(solid, pose, light, outer, 9.34f, z - 0.52f, inner, 9.72f, z + 0.52f, BRASS_DARK)
        box(solid, pose, light, outer, 9.67f, z - 0.43f, inner, 11.92f, z + 0.43f, GLASS_DARK)
        val (glassOuter, glassInner) = outwardRange(side, 4.56f, 4.68f)
        box(glass, pose, light, glassOuter, 9.79f, z - 0.34f, glassInner, 11.76f, z + 0.34f, GLASS, 144)
        box(solid, pose, light, outer, 11.76f, z - 0.52f, inner, 12.16f, z + 0.52f, BRASS_DEEP)
        val colour = spellColour(stack) ?: return
        val (tubeOuter, tubeInner) = outwardRange(side, 4.68f, 4.76f)
        val sway = (sin(ticks * 0.26) * 0.08).toFloat()
        box(solid, pose, FULL_BRIGHT, tubeOuter, 10.00f, z - 0.09f + sway, tubeInner, 11.56f, z + 0.09f + sway, colour)
    }

    private fun drawBrassInfuser(solid: VertexConsumer, glass: VertexConsumer, pose: Matrix4f, light: Int, stack: ItemStack, side: Float, ticks: Double) {
        val (bodyOuter, bodyInner) = outwardRange(side, 2.12f, 3.34f)
        val (faceOuter, faceInner) = outwardRange(side, 3.32f, 3.50f)
        // fill drives both the powder height and the gauge needle below.
        val fill = InfuserData.fillFraction(stack)
        box(solid, pose, light, bodyOuter, 5.58f, -1.02f, bodyInner, 9.55f, 1.02f, GLASS_DARK)
        // The powder rises from 9.36 as fill grows: fill 0.5 gives 7.91 and fill 1 gives 6.46.
        val powderTop = 9.36f - 2.90f * fill
        // With fill 0 the powder box would have zero height, so it is skipped.
        if (fill > 0f) {
            box(solid, pose, FULL_BRIGHT, bodyOuter, powderTop, -0.88f, bodyInner, 9.36f, 0.88f, POWDER_PURPLE)
            // The 6.15 floor only takes effect when fill exceeds about 1.04, because fill 1
            // already gives 6.46 - 0.18 = 6.28.
            val grainY = max(powderTop - 0.18f, 6.15f)
            box(solid, pose, FULL_BRIGHT, faceOuter, grainY, -0.36f, faceInner, grainY + 0.20f, 0.04f, POWDER_GLINT)
        }
        // The translucent face goes to the glass consumer after the powder inside it.
        box(glass, pose, light, faceOuter, 5.76f, -0.91f, faceInner, 9.38f, 0.91f, GLASS, 126)
        val (collarOuter, collarInner) = outwardRange(side, 2.00f, 3.58f)
        box(solid, pose, light, collarOuter, 5.13f, -0.88f, collarInner, 5.82f, 0.88f, BRASS_DARK)
        box(solid, pose, light, collarOuter, 9.34f, -0.92f, collarInner, 10.04f, 0.92f, BRASS_DEEP)
        val (railOuter, railInner) = outwardRange(side, 3.48f, 3.67f)
        box(solid, pose, light, railOuter, 5.45f, -1.12f, railInner, 9.72f, -0.86f, BRASS)
        box(solid, pose, light, railOuter, 5.45f, 0.86f, railInner, 9.72f, 1.12f, BRASS_DARK)

        val (gaugeOuter, gaugeInner) = outwardRange(side, 3.56f, 3.92f)
        box(solid, pose, light, gaugeOuter, 6.05f, -0.48f, gaugeInner, 7.28f, 0.48f, BRASS_DARK)
        box(solid, pose, light, gaugeOuter, 6.24f, -0.32f, gaugeInner, 7.08f, 0.32f, GAUGE_FACE)
        // The needle slides across z: fill 0 gives -0.22, fill 0.5 gives 0 and fill 1 gives 0.22.
        val needleZ = -0.22f + fill * 0.44f
        box(solid, pose, FULL_BRIGHT, gaugeOuter, 6.59f, needleZ - 0.04f, gaugeInner, 6.72f, needleZ + 0.04f, COPPER_LIGHT)

        drawTube(solid, pose, light, side, 3.20f, 9.90f, TUBE)
        // Integer division by 7 makes the glint show for ticks 0–6, hide for 7–13, and so on.
        val condensation = ((ticks.toInt() / 7) and 1) == 0
        if (condensation) box(solid, pose, light, faceOuter, 6.00f, 0.52f, faceInner, 6.22f, 0.72f, GLASS_GLINT)
    }

    /**
     * The crystallized variant is larger: an obsidian body with a red powder column, gold clamps
     * and rails, and a pulsing coral pattern on the face.
     */
    private fun drawCrystallizedInfuser(solid: VertexConsumer, glass: VertexConsumer, pose: Matrix4f, light: Int, stack: ItemStack, side: Float, ticks: Double) {
        val (bodyOuter, bodyInner) = outwardRange(side, 2.08f, 3.58f)
        val (faceOuter, faceInner) = outwardRange(side, 3.56f, 3.78f)
        val fill = InfuserData.fillFraction(stack)
        box(solid, pose, light, bodyOuter, 4.88f, -1.12f, bodyInner, 10.10f, 1.12f, OBSIDIAN)
        val (facetOuter, facetInner) = outwardRange(side, 3.56f, 3.72f)
        box(solid, pose, light, facetOuter, 5.36f, -1.34f, facetInner, 9.62f, -1.02f, OBSIDIAN_LIGHT)
        box(solid, pose, light, facetOuter, 5.36f, 1.02f, facetInner, 9.62f, 1.34f, OBSIDIAN_LIGHT)

        // Taller column than the brass variant: fill 1 gives 9.72 - 3.75 = 5.97.
        val powderTop = 9.72f - 3.75f * fill
        if (fill > 0f) {
            box(solid, pose, FULL_BRIGHT, bodyOuter, powderTop, -0.94f, bodyInner, 9.70f, 0.94f, POWDER_RED)
            // The 5.52 floor only applies when fill exceeds about 1.07, since fill 1 gives 5.77.
            val grainY = max(powderTop - 0.20f, 5.52f)
            box(solid, pose, FULL_BRIGHT, faceOuter, grainY, -0.46f, faceInner, grainY + 0.22f, -0.08f, POWDER_RED_GLINT)
            box(solid, pose, FULL_BRIGHT, faceOuter, grainY + 0.16f, 0.18f, faceInner, grainY + 0.34f, 0.42f, POWDER_RED_LIGHT)
        }
        box(glass, pose, light, faceOuter, 5.24f, -1.08f, faceInner, 9.74f, 1.08f, GLASS_PURPLE, 132)

        val (clampOuter, clampInner) = outwardRange(side, 2.00f, 3.92f)
        // Two gold clamps, one at each end, each carrying a cap inset 0.16 pixels from the clamp's
        // top and bottom.
        for ((y0, y1) in arrayOf(4.55f to 5.35f, 9.68f to 10.48f)) {
            box(solid, pose, light, clampOuter, y0, -0.88f, clampInner, y1, 0.88f, GOLD_DARK)
            val (capOuter, capInner) = outwardRange(side, 3.82f, 4.02f)
            box(solid, pose, light, capOuter, y0 + 0.16f, -0.48f, capInner, y1 - 0.16f, 0.48f, GOLD)
        }

        val (railOuter, railInner) = outwardRange(side, 3.76f, 3.98f)
        box(solid, pose, light, railOuter, 5.08f, -1.40f, railInner, 9.92f, -1.12f, GOLD)
        box(solid, pose, light, railOuter, 5.08f, 1.12f, railInner, 9.92f, 1.40f, GOLD_DARK)

        // The heart colour swings between the two corals: sin + 1 halved stays in 0..1, and at 0.5
        // the mix gives 0xD95878.
        val heart = mixRgb(CORAL_DARK, CORAL_LIGHT, ((sin(ticks * 0.22) + 1.0) * 0.5).toFloat())
        // Seven 0.26-pixel squares form a V of five, with two more stacked further along y above
        // its point.
        for ((y, z) in arrayOf(6.30f to -0.62f, 6.68f to -0.31f, 7.04f to 0.0f, 6.68f to 0.31f, 6.30f to 0.62f, 7.40f to 0.0f, 7.76f to 0.0f)) {
            // The 0.04 offset always extends the square away from the body, on whichever side is
            // active, so the squares stand proud of the glass face.
            box(solid, pose, FULL_BRIGHT, faceOuter + min(side, 0f) * 0.04f, y, z - 0.13f, faceInner + max(side, 0f) * 0.04f, y + 0.26f, z + 0.13f, heart)
        }
        drawTube(solid, pose, light, side, 3.45f, 10.34f, TUBE_DARK)
    }

    /**
     * Draws three boxes: a vertical stem from topY down to 11.24, a horizontal run across the
     * bottom, and a brass mouth further inward, all at the same z width.
     */
    private fun drawTube(solid: VertexConsumer, pose: Matrix4f, light: Int, side: Float, x: Float, topY: Float, colour: Int) {
        val (tipOuter, tipInner) = outwardRange(side, x, x + 0.28f)
        box(solid, pose, light, tipOuter, topY, -0.20f, tipInner, 11.24f, 0.20f, colour)
        val (bottomOuter, bottomInner) = outwardRange(side, x - 0.46f, x + 0.28f)
        box(solid, pose, light, bottomOuter, 11.02f, -0.20f, bottomInner, 11.32f, 0.20f, colour)
        val (mouthOuter, mouthInner) = outwardRange(side, x - 0.52f, x - 0.26f)
        box(solid, pose, light, mouthOuter, 10.72f, -0.20f, mouthInner, 11.20f, 0.20f, BRASS_DARK)
    }

    /**
     * Returns null for an empty stack or a stack without a spell; callers use null to skip the
     * filament or to drop the stack from the buckle list.
     */
    private fun spellColour(stack: ItemStack): Int? {
        if (stack.m_41619_()) return null
        val spell = Spell.of(stack) ?: return null
        return SoulThreadColours.filament(spell.core.donor, spell.core.integrity)
    }

    /**
     * Blends between consecutive colours every 24 ticks. With 3 colours at ticks 60, phase is 2.5,
     * index is 2 and next wraps to 0. Smoothstep leaves 0.5 unchanged, giving the midpoint; at
     * 0.25 it would give 0.15625, easing the start and end of each blend.
     */
    private fun animatedBuckleColour(colours: List<Int>, ticks: Double): Int {
        if (colours.isEmpty()) return AMETHYST
        if (colours.size == 1) return colours[0]
        val phase = ticks / 24.0
        // floorMod keeps the index within range even if the integer phase is negative.
        val index = Math.floorMod(phase.toInt(), colours.size)
        val next = (index + 1) % colours.size
        val linear = (phase - phase.toInt()).toFloat()
        val smooth = linear * linear * (3.0f - 2.0f * linear)
        return mixRgb(colours[index], colours[next], smooth)
    }

    // Mirrors the two distances onto the given arm side and returns them in ascending order.
    private fun outwardRange(side: Float, inner: Float, outer: Float): Pair<Float, Float> {
        // For example, side -1 with 4.16 and 4.58 gives (-4.58, -4.16), and side +1 gives (4.16,
        // 4.58); box takes the pair as its x0 and x1.
        val first = side * inner
        val second = side * outer
        return min(first, second) to max(first, second)
    }

    // Coordinates are in model pixels (1/16 of a block).
    private fun box(
        consumer: VertexConsumer,
        pose: Matrix4f,
        light: Int,
        x0Pixels: Float,
        y0Pixels: Float,
        z0Pixels: Float,
        x1Pixels: Float,
        y1Pixels: Float,
        z1Pixels: Float,
        colour: Int,
        alpha: Int = 255
    ) {
        // Dividing by 16 turns pixels into block units, so 8.35 becomes 0.521875.
        val x0 = x0Pixels / 16.0f
        val y0 = y0Pixels / 16.0f
        val z0 = z0Pixels / 16.0f
        val x1 = x1Pixels / 16.0f
        val y1 = y1Pixels / 16.0f
        val z1 = z1Pixels / 16.0f
        // Each face gets a fixed brightness factor: -z 1.00, +z 0.68, -x 0.78, +x 0.90, -y 1.16,
        // +y 0.58. This gives the solid colour a sense of depth without relying on the light
        // value.
        quad(consumer, pose, light, x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0, shade(colour, 1.00f), alpha, 0f, 0f, -1f)
        quad(consumer, pose, light, x1, y1, z1, x0, y1, z1, x0, y0, z1, x1, y0, z1, shade(colour, 0.68f), alpha, 0f, 0f, 1f)
        quad(consumer, pose, light, x0, y1, z1, x0, y1, z0, x0, y0, z0, x0, y0, z1, shade(colour, 0.78f), alpha, -1f, 0f, 0f)
        quad(consumer, pose, light, x1, y1, z0, x1, y1, z1, x1, y0, z1, x1, y0, z0, shade(colour, 0.90f), alpha, 1f, 0f, 0f)
        quad(consumer, pose, light, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, shade(colour, 1.16f), alpha, 0f, -1f, 0f)
        quad(consumer, pose, light, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, shade(colour, 0.58f), alpha, 0f, 1f, 0f)
    }

    private fun quad(
        consumer: VertexConsumer,
        pose: Matrix4f,
        light: Int,
        ax: Float, ay: Float, az: Float,
        bx: Float, by: Float, bz: Float,
        cx: Float, cy: Float, cz: Float,
        dx: Float, dy: Float, dz: Float,
        colour: Int,
        alpha: Int,
        nx: Float, ny: Float, nz: Float
    ) {
        // Texture coordinates span the full texture from corner to corner, in the same order on
        // every face.
        vertex(consumer, pose, light, ax, ay, az, colour, alpha, 0f, 1f, nx, ny, nz)
        vertex(consumer, pose, light, bx, by, bz, colour, alpha, 1f, 1f, nx, ny, nz)
        vertex(consumer, pose, light, cx, cy, cz, colour, alpha, 1f, 0f, nx, ny, nz)
        vertex(consumer, pose, light, dx, dy, dz, colour, alpha, 0f, 0f, nx, ny, nz)
    }

    private fun vertex(
        consumer: VertexConsumer,
        pose: Matrix4f,
        light: Int,
        x: Float,
        y: Float,
        z: Float,
        colour: Int,
        alpha: Int,
        u: Float,
        v: Float,
        nx: Float,
        ny: Float,
        nz: Float
    ) {
        // Colour is split into its three 8-bit channels, and the separate alpha argument is
        // appended.
        consumer.m_252986_(pose, x, y, z)
            .m_6122_((colour shr 16) and 0xFF, (colour shr 8) and 0xFF, colour and 0xFF, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_5601_(nx, ny, nz)
            .m_5752_()
    }

    private fun shade(colour: Int, amount: Float): Int {
        // Factors above 1 can overflow, so each channel is clamped. For example, 0xFF * 1.16
        // rounds to 296 and clamps to 255, while BRASS at 1.16 becomes 0xD08E3F.
        val r = (((colour shr 16) and 0xFF) * amount).roundToInt().coerceIn(0, 255)
        val g = (((colour shr 8) and 0xFF) * amount).roundToInt().coerceIn(0, 255)
        val b = ((colour and 0xFF) * amount).roundToInt().coerceIn(0, 255)
        return (r shl 16) or (g shl 8) or b
    }

    /**
     * Interpolates each channel on its own and ORs the shifted results together; the channels
     * never overlap because each is clamped to 0..255 before shifting.
     */
    private fun mixRgb(from: Int, to: Int, amount: Float): Int =
        mixRgbChannel(from, to, amount, 16) or
            mixRgbChannel(from, to, amount, 8) or
            mixRgbChannel(from, to, amount, 0)

    private fun mixRgbChannel(from: Int, to: Int, amount: Float, shift: Int): Int {
        val a = (from shr shift) and 0xFF
        val b = (to shr shift) and 0xFF
        // Example: red 0xB3 to 0xFF at 0.5 gives 179 + 76 * 0.5 = 217; blue 0x50 to 0x9F gives
        // 119.5, which rounds up to 120.
        return ((a + (b - a) * amount).roundToInt().coerceIn(0, 255)) shl shift
    }
}
