// Stand-in for Minecraft's HumanoidArmorLayer (not served here): only what hexlove calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.LivingEntity;

/** Draws the armour a humanoid wears on inner and outer armour models; the stand-in draws nothing. */
public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    /**
     * The inner and outer armour models and the model manager are not kept, whereas Minecraft's
     * layer draws with them.
     */
    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A inner, A outer, ModelManager models) { super(renderer); }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, T entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {}
}
