/*
 * Renders an OpeningHeartDisplay entity by drawing its own stack with its itemTransform, spinning
 * about one axis at half scale; nothing is drawn while the stack is empty.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.OpeningHeartDisplay
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation

/** The charging flare before its player's eyes: the flare item turning in place, at full brightness. */
class OpeningHeartDisplayRenderer(context: EntityRendererProvider.Context) : EntityRenderer<OpeningHeartDisplay>(context) {
    override fun m_5478_(entity: OpeningHeartDisplay): ResourceLocation = ResourceLocation("textures/atlas/blocks.png")

    override fun m_7392_(entity: OpeningHeartDisplay, yaw: Float, partialTick: Float, pose: PoseStack, buffers: MultiBufferSource, packedLight: Int) {
        if (entity.stack.isEmpty) return
        pose.m_85836_()
        // The angle grows by 6 per unit of f_19797_, with partialTick filling in between: at
        // f_19797_ 10 and partialTick 0.5 it is 63.
        pose.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTick) * 6.0f))
        pose.m_85841_(0.5f, 0.5f, 0.5f)
        // The incoming packedLight is not used; the fixed 0xf000f0 is passed instead.
        Minecraft.m_91087_().m_91291_().m_269128_(entity.stack, entity.itemTransform, 0xf000f0, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_())
        pose.m_85849_()
    }
}
