// Stand-in for Minecraft's ItemInHandRenderer (not served here): the first-person hands; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    /** renderArmWithItem: one hand in first person, the bare arm when it holds nothing. */
    public void m_109371_(AbstractClientPlayer player, float partialTicks, float xRot, InteractionHand hand, float swingProgress,
                          ItemStack stack, float equippedProgress, PoseStack pose, MultiBufferSource buffers, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.m_5737_() : player.m_5737_().m_20828_();
        pose.m_85836_();
        // Held items are never drawn here, and the empty-arm case draws nothing. Minecraft draws
        // both.
        if (stack.isEmpty() && hand == InteractionHand.MAIN_HAND) m_109346_(pose, buffers, light, equippedProgress, swingProgress, arm);
        pose.m_85849_();
    }

    /** renderPlayerArm */
    private void m_109346_(PoseStack pose, MultiBufferSource buffers, int light, float equippedProgress, float swingProgress, HumanoidArm arm) {}
}
