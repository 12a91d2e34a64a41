/*
 * Renders bees with the vanilla bee renderer, then multiplies the pose by a uniform factor that an
 * AngryBee supplies.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import io.github.zallenex.hexlove.entity.AngryBee
import net.minecraft.client.renderer.entity.BeeRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.animal.Bee

/** Sized by the bee's current scale; everything else is the vanilla bee renderer. */
class AngryBeeRenderer(context: EntityRendererProvider.Context) : BeeRenderer(context) {
    override fun scale(entity: Bee, poseStack: PoseStack, partialTick: Float) {
        super.scale(entity, poseStack, partialTick)
        // A plain Bee returns here with only vanilla scaling; an AngryBee factor of 2 doubles
        // every axis on top of it.
        val s = (entity as? AngryBee)?.currentScale() ?: return
        poseStack.scale(s, s, s)
    }
}
