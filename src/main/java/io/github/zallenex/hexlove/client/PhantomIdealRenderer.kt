/*
 * Draws a PhantomIdeal entity as three stacked rose cubes from SpellCubeMeshes, all sharing one
 * alpha that rises and falls with the entity's f_19797_; the world's packedLight is not used.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import io.github.zallenex.hexlove.client.spell.SpellCubeMeshes
import io.github.zallenex.hexlove.entity.PhantomIdeal
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import kotlin.math.sin

/** The conjured ideal: a translucent rose figure (legs, body, head) that breathes in and out of sight. */
class PhantomIdealRenderer(context: EntityRendererProvider.Context) : EntityRenderer<PhantomIdeal>(context) {
    override fun m_5478_(entity: PhantomIdeal): ResourceLocation = ResourceLocation("textures/misc/white.png")

    override fun m_7392_(entity: PhantomIdeal, yaw: Float, partialTick: Float, pose: PoseStack, buffers: MultiBufferSource, packedLight: Int) {
        // Alpha swings between 120 - 60 = 60 and 120 + 60 = 180, taking about 63 units of f_19797_
        // (2π / 0.1) per full cycle.
        val alpha = (120 + 60 * sin((entity.f_19797_ + partialTick) * 0.1f)).toInt()
        // Centre heights and half sizes of a 1.8-block figure, feet at 0.
        for ((y, half) in listOf(0.35 to 0.2f, 1.05 to 0.3f, 1.55 to 0.22f)) {
            pose.m_85836_()
            pose.m_85837_(0.0, y, 0.0)
            SpellCubeMeshes.drawCube(pose, buffers, half, ROSE, alpha, true)
            pose.m_85849_()
        }
    }

    private companion object {
        /**
         * Only the RGB part is given here; drawCube receives the alpha separately.
         */
        const val ROSE = 0xE0457B
    }
}
