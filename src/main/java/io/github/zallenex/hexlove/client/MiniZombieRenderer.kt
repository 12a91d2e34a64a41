package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import io.github.zallenex.hexlove.entity.MiniZombie
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.ZombieRenderer
import net.minecraft.world.entity.monster.Zombie

/**
 * Renders the mini zombie shrunk to its current scale, on top of the
 * vanilla zombie scaling.
 */
class MiniZombieRenderer(context: EntityRendererProvider.Context) : ZombieRenderer(context) {

    override fun scale(entity: Zombie, poseStack: PoseStack, partialTick: Float) {
        // Vanilla zombie scaling is applied first. Any shrink below multiplies onto it, and other
        // zombies keep only the vanilla scale.
        super.scale(entity, poseStack, partialTick)
        // Only mini zombies get the extra shrink.
        val scale = (entity as? MiniZombie)?.currentScale() ?: return
        poseStack.m_85841_(scale, scale, scale)
    }
}
