// Stand-in for Minecraft's IronGolemRenderer (not served here): only what hexlove calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;

public class IronGolemRenderer extends MobRenderer<IronGolem, EntityModel<IronGolem>> {
    /**
     * None of Minecraft's crackiness or flower layers are added.
     */
    public IronGolemRenderer(EntityRendererProvider.Context context) { super(context, new EntityModel<>() {}, 0.7F); }

    @Override public ResourceLocation m_5478_(IronGolem golem) { return new ResourceLocation("textures/entity/iron_golem/iron_golem.png"); }
}
