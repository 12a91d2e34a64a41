/*
 * Poses both arms in a looping ritual motion for a player whose current item is a crystallized
 * affection or a love flare, running after the model's own per-frame arm setup so its angles win.
 * Love flares hand the arms, a time value and a mirror sign to FlarePoses. Crystallized affection
 * gets a fixed orbit where the off arm runs half a cycle behind the main arm.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.client.FlarePoses;
import io.github.zallenex.hexlove.item.CrystallizedAffectionItem;
import io.github.zallenex.hexlove.item.LoveFlareItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Looping third-person ritual arm pose while a player is using a crystallized affection or a love
 * flare. Love flares take their pose from {@link FlarePoses#thirdPerson}.
 */
@Mixin(HumanoidModel.class)
public abstract class MixinHumanoidRitualPose {

    @Shadow @Final public ModelPart f_102811_; // rightArm
    @Shadow @Final public ModelPart f_102812_; // leftArm

    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void hexloveRitualPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                   float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof Player player) || !player.m_6117_()) return;
        Item used = player.m_21211_().m_41720_();
        if (!(used instanceof CrystallizedAffectionItem) && !(used instanceof LoveFlareItem)) return;

        // The render age minus the whole tick count gives the frame's fraction of a tick, clamped
        // to 0..1: age 120.4 at tick 120 gives 0.4.
        float partial = Math.max(0f, Math.min(1f, ageInTicks - entity.f_19797_));
        float t = player.m_21252_() + partial;
        // At 0.52 per tick, one full loop takes about 2π/0.52 ≈ 12.1 ticks.
        float s = t * 0.52f;

        ModelPart main = player.m_5737_() == HumanoidArm.RIGHT ? f_102811_ : f_102812_;
        ModelPart off  = player.m_5737_() == HumanoidArm.RIGHT ? f_102812_ : f_102811_;
        // The side sign mirrors the second and third angles so left-handed players get the same
        // pose on the other side.
        float side = player.m_5737_() == HumanoidArm.RIGHT ? 1f : -1f;

        if (used instanceof LoveFlareItem flare) {
            FlarePoses.INSTANCE.thirdPerson(flare.getFlare(), t, main, off, side);
            return;
        }

        // The first angle swings between -1.58 and -1.02 as the cosine runs from -1 to 1.
        main.f_104203_ = -1.3f + (float) Math.cos(s) * 0.28f;
        main.f_104204_ = side * (-0.18f + (float) Math.sin(s) * 0.48f);
        main.f_104205_ = side * (0.22f + (float) Math.cos(s) * 0.42f);

        // Shifting the phase by π makes the off arm move opposite to the main arm.
        float o = s + (float) Math.PI;
        off.f_104203_ = -1.12f + (float) Math.cos(o) * 0.34f;
        off.f_104204_ = -side * (0.12f + (float) Math.sin(o) * 0.4f);
        off.f_104205_ = -side * (0.30f + (float) Math.cos(o) * 0.34f);
    }
}
