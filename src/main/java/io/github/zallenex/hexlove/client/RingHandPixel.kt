/*
 * Draws a single gold quad on the chosen arm part of a humanoid model after that part's m_104299_
 * has been applied to the pose stack; an m_41619_ stack or a non-humanoid model draws nothing.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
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

/** Draws a worn Soulbound Ring as one gold pixel on the hand of the given arm. */
object RingHandPixel {
    private val WHITE_TEXTURE = ResourceLocation("minecraft", "textures/misc/white.png")
    private const val GOLD = 0xD19B37

    @JvmStatic
    fun render(ring: ItemStack, model: EntityModel<*>, poseStack: PoseStack, buffers: MultiBufferSource, wearer: LivingEntity, arm: HumanoidArm, partialTick: Float) {
        // Only a humanoid model has a hand to put the pixel on.
        if (ring.m_41619_()) return
        val humanoid = model as? HumanoidModel<*> ?: return
        // Both early returns come before m_85836_, so it and the closing m_85849_ either both run
        // or neither does.
        poseStack.m_85836_()
        (if (arm == HumanoidArm.RIGHT) humanoid.f_102811_ else humanoid.f_102812_).m_104299_(poseStack)
        val pose = poseStack.m_85850_().m_252922_()
        val consumer = buffers.m_6299_(RenderType.m_110458_(WHITE_TEXTURE))
        // The hand is the arm's lowest pixel row (y 9..10 px); the ring is the front pixel of it.
        val (x0, y0, z0, x1, y1) = floatArrayOf(-0.5f / 16f, 9f / 16f, -2.1f / 16f, 0.5f / 16f, 10f / 16f)
        for ((x, y) in arrayOf(x0 to y1, x1 to y1, x1 to y0, x0 to y0)) {
            consumer.m_252986_(pose, x, y, z0)
                .m_6122_((GOLD shr 16) and 0xFF, (GOLD shr 8) and 0xFF, GOLD and 0xFF, 255)
                .m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(LightTexture.m_109885_(15, 15))
                .m_5601_(0f, 0f, -1f)
                .m_5752_()
        }
        poseStack.m_85849_()
    }
}
