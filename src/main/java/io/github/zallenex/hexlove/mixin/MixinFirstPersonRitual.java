/*
 * Replaces the first-person hand render while the player is using a Crystallized Affection or a
 * Love Flare. Each hand's call is cancelled, and a bare arm is drawn instead, posed inside its own
 * push and pop. The flare arm is posed by FlarePoses. The crystal arm is swayed by sine and cosine
 * of a phase that grows with use ticks.
 */
package io.github.zallenex.hexlove.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.zallenex.hexlove.client.FlarePoses;
import io.github.zallenex.hexlove.item.CrystallizedAffectionItem;
import io.github.zallenex.hexlove.item.LoveFlareItem;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class MixinFirstPersonRitual {

    @Invoker("m_109346_")
    protected abstract void hexloveRenderPlayerArm(PoseStack poseStack, MultiBufferSource buffer, int combinedLight,
                                                   float equippedProgress, float swingProgress, HumanoidArm arm);

    @Inject(method = "m_109371_(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true)
    private void hexloveRenderRitualArm(AbstractClientPlayer player, float partialTicks, float xRot,
                                        InteractionHand hand, float swingProgress, ItemStack stack,
                                        float equippedProgress, PoseStack poseStack,
                                        MultiBufferSource buffer, int combinedLight, CallbackInfo ci) {
        if (!player.m_6117_()) return;
        Item used = player.m_21211_().m_41720_();
        // Only these two items take over the arm. Any other use, or no use, leaves vanilla
        // rendering alone.
        if (!(used instanceof CrystallizedAffectionItem) && !(used instanceof LoveFlareItem)) return;

        // The main hand maps to the main arm and the off hand to the opposite arm. side is then +1
        // for right and -1 for left, mirroring the offsets.
        HumanoidArm arm = (hand == InteractionHand.MAIN_HAND) ? player.m_5737_() : player.m_5737_().m_20828_();
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        float t = player.m_21252_() + partialTicks;
        // The phase grows 0.52 radians per tick, so one full sway lasts about 12 ticks. Example:
        // 10 ticks of use plus a partial tick of 0.5 gives wave 5.46.
        float wave = t * 0.52F;

        poseStack.m_85836_();
        // The flare uses its own arm pose; the crystal sways the bare arm.
        if (used instanceof LoveFlareItem) {
            FlarePoses.INSTANCE.firstPerson(
                    ((LoveFlareItem) used).getFlare(), t, poseStack, side, arm == player.m_5737_());
        } else {
            // Shifting the off arm by pi puts the two arms in opposite phase, so one arm rises as
            // the other falls.
            if (arm != player.m_5737_()) wave += (float) Math.PI;
            // At wave 0 this moves the arm by side times 0.13 on x, then -0.08 and -0.12. The
            // rotations are -8 degrees on X, side times 16 on Y and side times 12 on Z.
            poseStack.m_252880_(side * (0.05F + (float) Math.cos(wave) * 0.08F),
                    -0.08F + (float) Math.sin(wave) * 0.07F,
                    -0.12F);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-8.0F + (float) Math.sin(wave) * 12.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(side * (16.0F * (float) Math.cos(wave))));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(side * (12.0F + (float) Math.sin(wave) * 22.0F)));
        }
        // Swing progress is passed as 0, so attack swings do not disturb the ritual pose. The
        // matching pop keeps these transforms from leaking into later renders.
        hexloveRenderPlayerArm(poseStack, buffer, combinedLight, equippedProgress, 0.0F, arm);
        poseStack.m_85849_();

        // Cancelling skips the vanilla arm and item render for this hand, so the held item is not
        // drawn.
        ci.cancel();
    }
}
