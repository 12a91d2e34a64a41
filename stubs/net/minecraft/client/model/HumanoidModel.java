// Stand-in for Minecraft's HumanoidModel (not served here): only what hexlove calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The biped model: its parts, taken from the baked root by name. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** body */
    public final ModelPart f_102810_;
    /** rightArm */
    public final ModelPart f_102811_;
    /** leftArm */
    public final ModelPart f_102812_;

    public HumanoidModel(ModelPart root) {
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
    }
}
