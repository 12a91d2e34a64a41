package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellCatBounceEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth

/**
 * Renders the cat-bounce projectile as a small tumbling cluster of cubes: a faint outer shell,
 * a counter-spinning inner cube, a solid core and two orbiting motes, all drawn via [SpellCubeMeshes].
 */
class SpellCatBounceRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellCatBounceEntity>(context) {

    override fun m_5478_(entity: SpellCatBounceEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellCatBounceEntity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int,
    ) {
        val time = entity.f_19797_ + partialTick
        // This is 32 degrees per tick of game time, with the layers spinning at different
        // multiples of it.
        val spin = time * 32f
        // breath stays between 0.9 and 1.1.
        val breath = 1f + Mth.m_14031_(time * 0.4f) * 0.10f

        val core = 0xFFF0F8
        val shell = 0xF78ABE

        // The outer push/pop keeps every rotation and offset below from reaching the caller's
        // pose.
        pose.m_85836_()

        // Outer faint shell.
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252977_(spin * 0.6f))
        pose.m_252781_(Axis.f_252529_.m_252977_(spin * 0.4f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.14f * breath, shell, 90, translucent = true)
        pose.m_85849_()

        // Inner cube spinning against the shell.
        pose.m_85836_()
        pose.m_252781_(Axis.f_252403_.m_252977_(-spin * 1.1f))
        pose.m_252781_(Axis.f_252529_.m_252977_(spin * 0.5f))
        // The inner cube does not breathe, so only the shell and core change size.
        SpellCubeMeshes.drawCube(pose, buffers, 0.09f, shell, 180, translucent = true)
        pose.m_85849_()

        // Solid core.
        SpellCubeMeshes.drawCube(pose, buffers, 0.055f * breath, core, 255, translucent = false)

        // Twin horizontal motes around the core.
        pose.m_85836_()
        // Both motes share this rotation, and their opposite offsets keep them on opposite sides
        // of the core.
        pose.m_252781_(Axis.f_252436_.m_252977_(spin * 1.8f))
        // Each mote's offset is pushed and popped on its own, so the second offset starts from the
        // shared rotation, not the first mote.
        pose.m_85836_(); pose.m_85837_(0.11, 0.0, 0.0); SpellCubeMeshes.drawCube(pose, buffers, 0.020f, shell, 220, translucent = false); pose.m_85849_()
        pose.m_85836_(); pose.m_85837_(-0.11, 0.0, 0.0); SpellCubeMeshes.drawCube(pose, buffers, 0.020f, shell, 220, translucent = false); pose.m_85849_()
        pose.m_85849_()

        pose.m_85849_()
    }

    companion object {
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")

        // Core / shell colours.
        private const val CORE = 0xFFF0F8
        private const val SHELL = 0xF78ABE
    }
}
