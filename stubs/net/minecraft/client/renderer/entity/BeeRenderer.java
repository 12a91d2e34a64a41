// Stand-in for Minecraft's BeeRenderer (not served here): only what hexlove calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Bee;

public class BeeRenderer extends MobRenderer<Bee, EntityModel<Bee>> {
    public BeeRenderer(EntityRendererProvider.Context context) { super(context, new EntityModel<>() {}, 0.4F); }

    /**
     * This always returns the plain bee texture, whereas Minecraft picks angry and nectar
     * variants.
     */
    @Override public ResourceLocation m_5478_(Bee bee) { return new ResourceLocation("textures/entity/bee/bee.png"); }
}
