package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import io.github.zallenex.hexlove.entity.MiniIronGolem
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.IronGolemRenderer
import net.minecraft.world.entity.animal.IronGolem

/**
 * Renders the mini iron golem at its current scale, falling back to
 * half size for any other iron golem.
 */
class MiniIronGolemRenderer(context: EntityRendererProvider.Context) : IronGolemRenderer(context) {

    override fun scale(entity: IronGolem, poseStack: PoseStack, partialTickTime: Float) {
        // The parent scale is not called, so this is the whole scale. Iron golems that are not
        // mini always draw at half size.
        val scale = (entity as? MiniIronGolem)?.currentScale() ?: 0.5f
        poseStack.m_85841_(scale, scale, scale)
    }
}
