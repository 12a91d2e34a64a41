/*
 * Renderer for SpellLavaGeyserEntity that adds no geometry of its own. Drawing goes straight to
 * the base EntityRenderer, the texture is a plain white image, and the visibility test ignores the
 * frustum.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import io.github.zallenex.hexlove.entity.spell.SpellLavaGeyserEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation

class SpellLavaGeyserRenderer(ctx: EntityRendererProvider.Context) : EntityRenderer<SpellLavaGeyserEntity>(ctx) {

    private companion object {
        val WHITE: ResourceLocation =
            ResourceLocation("minecraft", "textures/misc/white.png")
    }

    override fun m_5478_(entity: SpellLavaGeyserEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellLavaGeyserEntity,
        entityYaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffer: MultiBufferSource,
        packedLight: Int
    ) {
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, packedLight)
    }

    // Shouldn't be culled
    override fun m_5523_(
        entity: SpellLavaGeyserEntity,
        camera: Frustum,
        camX: Double,
        camY: Double,
        camZ: Double
    ): Boolean {
        // The frustum and camera coordinates are never read, so the entity passes this test
        // wherever it sits relative to the view.
        return true
    }
}
