package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.MagicalDummyEntity
import net.minecraft.client.model.HumanoidModel
import net.minecraft.client.model.geom.ModelLayers
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.MobRenderer
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth

/**
 * Draws a magical dummy: vanilla zombie geometry and vanilla zombie
 * skin, leaning into the strike that hit it.
 *
 * @see MagicalDummyEntity
 */
class MagicalDummyRenderer(context: EntityRendererProvider.Context) :
    MobRenderer<MagicalDummyEntity, HumanoidModel<MagicalDummyEntity>>(
        context,
        HumanoidModel(context.m_174023_(ModelLayers.f_171223_)),
        0.5f,
    ) {

    init {
        // Draw any armour the dummy wears.
        m_115326_(
            HumanoidArmorLayer(
                this,
                HumanoidModel(context.m_174023_(ModelLayers.f_171226_)),
                HumanoidModel(context.m_174023_(ModelLayers.f_171227_)),
                context.m_266367_(),
            ),
        )
    }

    override fun m_5478_(entity: MagicalDummyEntity): ResourceLocation = TEXTURE

    /**
     * Lean into the strike: tilt the model towards the lean yaw by up
     * to [MAX_LEAN_DEGREES], scaled by the current lean strength.
     */
    override fun m_7523_(
        entity: MagicalDummyEntity,
        poseStack: PoseStack,
        ageInTicks: Float,
        rotationYaw: Float,
        partialTicks: Float,
    ) {
        // Runs the standard body rotation first, so the lean is applied on top of it.
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks)

        val strength = entity.lean(partialTicks)
        // Below this strength the tilt is under 0.05°, so the extra rotations are skipped.
        if (strength <= 0.002f) return

        val away = Mth.m_14177_(rotationYaw - entity.leanYaw)
        // Rotate by the offset, tilt, then rotate back. The pitch then follows the strike's
        // direction rather than the model's facing.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(away))
        // At a strength of 0.5 this tilts the model by 11°.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-strength * MAX_LEAN_DEGREES))
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-away))
    }

    private companion object {
        val TEXTURE = ResourceLocation("minecraft", "textures/entity/zombie/zombie.png")

        /** The deepest lean, in degrees, at full strength. */
        @Deprecated("Lean ceiling in degrees.")
        const val MAX_LEAN_DEGREES = 22f
    }
}
