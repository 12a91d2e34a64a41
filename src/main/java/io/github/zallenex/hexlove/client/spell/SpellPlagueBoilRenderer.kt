package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellPlagueBoilEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import org.joml.Vector3f
import kotlin.math.cos
import kotlin.math.sin

/**
 * Client renderer for [SpellPlagueBoilEntity].
 *
 * The boil is a noxious festering mass — a central core that swells
 * over the entity's lifetime, wrapped in a pulsing translucent shell,
 * studded with pustules on the six axis directions, and threaded by
 * three curved veins 120° apart. Near the end of its life it twitches
 * and its orbiting rune accents blink faster.
 */
class SpellPlagueBoilRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellPlagueBoilEntity>(context) {

    override fun m_5478_(entity: SpellPlagueBoilEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellPlagueBoilEntity,
        yaw: Float,
        partialTick: Float,
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        packedLight: Int,
    ) {
        val ageWithPartial = entity.f_19797_ + partialTick
        // Must not be negative: coerceIn throws when its maximum is below its minimum.
        val total = entity.getSyncedLife().toFloat()
        // Life progress uses the synced age, while every animation phase below uses the local tick
        // count plus partialTick for smooth frames.
        val ageFrac = entity.getSyncedAge().toFloat().coerceIn(0f, total)

        // Life fraction 0 at spawn, 1 at expiry. Drives the boil's
        // growth as it nears its end.
        val progress = (ageFrac / total).coerceIn(0f, 1f)
        val ticksLeft = total - ageFrac

        // Base core half-extent grows worse over time (~0.2 at start
        // → ~0.5 near end). Pulse is small (±15 %) so it reads as
        // "swelling" without strobing.
        val coreBase = 0.20f + 0.30f * progress
        val pulse = 1f + 0.15f * sin(ageWithPartial * 0.14f)
        val coreHalf = coreBase * pulse
        // The shell breathes out of phase with the core (±20 %).
        val shellPulse = 1f + 0.2f * cos(ageWithPartial * 0.14f)
        // sin and cos share a frequency, so the shell runs a quarter cycle off the core. With
        // coreHalf 0.2, the shell spans 0.216 to 0.324, and at its smallest it is only 1.08 × the
        // core.
        val shellHalf = coreHalf * 1.35f * shellPulse

        // Sub-block twitch near end-of-life — sells "about to burst".
        // Magnitude is small (≤ 0.05 blocks).
        val twitch = if (ticksLeft < 10f) sin(ageWithPartial * 3.7f) * 0.05f else 0f
        val twitchZ = if (ticksLeft < 10f) cos(ageWithPartial * 4.1f) * 0.05f else 0f

        poseStack.m_85836_()
        // Lift -- the mass is centred a hair above its impact point so
        // it reads as "growing up out of the ground".
        poseStack.m_85837_(twitch.toDouble(), 0.05 + 0.00, twitchZ.toDouble())

        // ---- Sickly outer membrane: a translucent shell, slowly
        //      rotated, counter-direction to the core so they don't
        //      stack visually ----
        poseStack.m_85836_()
        poseStack.m_252781_(Axis.f_252436_.m_252961_(ageWithPartial * 0.04f))
        SpellCubeMeshes.drawCube(poseStack, buffer, halfExtent = shellHalf,
            colour = OUTER_SHELL, alpha = 150, translucent = true)

        // ---- Pustules: 6 around the shell, one per axis direction,
        //      all bumping in and out together ----
        val pustuleHalf = coreHalf * 0.32f * (0.9f + 0.15f * sin(ageWithPartial * 0.18f))
        // At 0.95 of the shell half-extent, each pustule centre sits just inside a shell face and
        // pokes out through it.
        val pustuleR = shellHalf * 0.95f
        for ((dx, dy, dz) in BUMP_DIRECTIONS) {
            poseStack.m_85836_()
            poseStack.m_85837_(
                (dx * pustuleR).toDouble(),
                (dy * pustuleR).toDouble(),
                (dz * pustuleR).toDouble(),
            )
            SpellCubeMeshes.drawCube(poseStack, buffer, halfExtent = pustuleHalf,
                colour = PUSTULE, alpha = 220, translucent = false)
            poseStack.m_85849_()
        }
        // Pustules are drawn before this pop, so they inherit the shell's rotation.
        poseStack.m_85849_()

        // ---- Inner core: two nested cubes tumbling on Y and X ----
        poseStack.m_85836_()
        // The sign is opposite to the shell's rotation, so core and shell turn against each other.
        poseStack.m_252781_(Axis.f_252436_.m_252961_(-ageWithPartial * 0.06f))
        poseStack.m_252781_(Axis.f_252529_.m_252961_(ageWithPartial * 0.03f))
        SpellCubeMeshes.drawCube(poseStack, buffer, halfExtent = coreHalf,
            colour = CORE_GREEN, alpha = 240, translucent = false)
        SpellCubeMeshes.drawCube(poseStack, buffer, halfExtent = coreHalf * 0.55f,
            colour = CORE_GLOW, alpha = 250, translucent = false)
        poseStack.m_85849_()

        // ---- Corded veins: 3 curved tubes sweeping from the core to
        //      the outer shell about 120° apart, sharing a slow orbit
        //      so the "web" isn't perfectly stationary ----
        poseStack.m_85836_()
        poseStack.m_252781_(Axis.f_252436_.m_252961_(ageWithPartial * 0.05f))
        val vr = coreHalf * 0.06f
        for (k in 0 until 3) {
            // 2.09 ≈ 2π/3, which spaces the three veins about 120° apart.
            val phase = ageWithPartial * 0.09f + k * 2.09f
            val ax = cos(phase) * shellHalf * 0.9f
            val az = sin(phase) * shellHalf * 0.9f
            // The midpoint is raised above the end point so the veins
            // arc upward, giving the "ribcage" silhouette.
            val ctrlA = Vector3f(ax * 0.5f, coreHalf * 0.3f, az * 0.5f)
            val ctrlB = Vector3f(ax, coreHalf * 0.1f, az)
            SpellCubeMeshes.drawCurvedTube(
                poseStack, buffer,
                points = listOf(Vector3f(0f, 0f, 0f), ctrlA, ctrlB),
                sides = 5, colour = VEIN, alpha = 200, roll = 0f,
                radiusAt = { vr },
            )
        }
        poseStack.m_85849_()

        // ---- Risen-rune accents orbiting at midlevel — toggle on+off
        //      every few ticks (faster in the last 20) so they read as
        //      "sparking" rather than permanent emitters ----
        val blink = ((ageWithPartial / if (ticksLeft < 20f) 3f else 8f).toInt() % 2) == 0
        if (blink) {
            val runeHalf = 0.045f
            val runeR = shellHalf + 0.1f
            for (i in 0 until 4) {
                // 6.2831855 is 2π as a Float, so the four runes sit 90° apart.
                val a = (i / 4f) * 6.2831855f + ageWithPartial * 0.08f
                poseStack.m_85836_()
                poseStack.m_85837_(
                    (cos(a) * runeR).toDouble(),
                    (coreHalf * 0.4).toDouble(),
                    (sin(a) * runeR).toDouble(),
                )
                SpellCubeMeshes.drawCube(poseStack, buffer, halfExtent = runeHalf,
                    colour = RUNE, alpha = 255, translucent = false)
                poseStack.m_85849_()
            }
        }

        poseStack.m_85849_()
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight)
    }

    /**
     * Always true, so the pustules and runes outside the entity box are never culled.
     */
    override fun m_5523_(entity: SpellPlagueBoilEntity, camera: Frustum, camX: Double, camY: Double, camZ: Double): Boolean = true

    companion object {
        private const val OUTER_SHELL = 0x6A7A2A       // sick olive-green
        private const val PUSTULE     = 0x2F4A20       // dark sickly pustules
        private const val CORE_GREEN  = 0x5A2020       // dull dark-red heart
        private const val CORE_GLOW   = 0x2A0A0A       // dark inner pupil
        private const val VEIN        = 0x3B1010       // dark venous
        private const val RUNE        = 0xFF4030       // bright corrupt rune

        private val BUMP_DIRECTIONS: List<Triple<Float, Float, Float>> = listOf(
            Triple(1f, 0f, 0f), Triple(-1f, 0f, 0f),
            Triple(0f, 1f, 0f), Triple(0f, -1f, 0f),
            Triple(0f, 0f, 1f), Triple(0f, 0f, -1f),
        )

        private val WHITE: ResourceLocation = ResourceLocation("minecraft", "textures/misc/white.png")
    }
}
