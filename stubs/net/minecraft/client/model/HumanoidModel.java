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

    /** setupAnim: the arms swing opposite each other with the walk. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the arms' x swing is posed here. Minecraft's model also poses the head, legs,
        // crouch, riding and attack.
        f_102811_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * limbSwingAmount;
        f_102812_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        f_102811_.f_104204_ = f_102811_.f_104205_ = f_102812_.f_104204_ = f_102812_.f_104205_ = 0.0F;
    }
}
