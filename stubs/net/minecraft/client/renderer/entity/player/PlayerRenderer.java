// Stand-in for Minecraft's PlayerRenderer (not served here): only what hexlove calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

/** The renderer for one player skin model (wide or slim arms). */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, HumanoidModel<AbstractClientPlayer>> {
    /**
     * slim is ignored here, whereas Minecraft picks slim-arm models from it.
     */
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new HumanoidModel<>(new ModelPart()), 0.5F);
    }

    @Override public ResourceLocation m_5478_(AbstractClientPlayer player) { return new ResourceLocation("textures/entity/player/wide/steve.png"); }
}
