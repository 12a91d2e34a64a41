// Stand-in for Minecraft's EntityModel (not served here): only what hexlove calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** A model posed for one entity per frame; the stand-in draws nothing. */
public abstract class EntityModel<T extends Entity> {
    /** setupAnim: poses the parts for this frame's entity; a model without parts has nothing to pose. */
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}
}
