/*
 * Draws a worn Soulbound Ring on a player's main hand. Each render call resolves the player's
 * Curios inventory and walks the slots holding the ring item in the order Curios returns them. It
 * passes the first stack that qualifies to RingHandPixel, together with the parent model and the
 * main arm. Other entities, and players without a Curios inventory, draw nothing.
 */
package io.github.zallenex.hexlove.forge.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zallenex.hexlove.client.RingHandPixel;
import io.github.zallenex.hexlove.marriage.RingData;
import io.github.zallenex.hexlove.registry.HexloveItems;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Renders the first bound, non-cosmetic Soulbound Ring from the player's Curios slots on the main hand.
 */
public final class ForgeCuriosRingLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    public ForgeCuriosRingLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Only players have a Curios inventory and a main arm, so every other living entity is
        // skipped.
        if (!(entity instanceof Player player)) return;
        // An empty optional becomes null here, so a player whose capability is not attached yet
        // renders no ring.
        ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).resolve().orElse(null);
        if (inventory == null) return;

        List<SlotResult> rings = inventory.findCurios(HexloveItems.INSTANCE.getSOULBOUND_RING().getValue());
        int n = rings.size();
        for (int i = 0; i < n; i++) {
            SlotResult r = rings.get(i);
            // Cosmetic slots are skipped. Stacks in those slots are not drawn by this layer.
            if (r.slotContext().cosmetic()) continue;
            ItemStack ring = r.stack();
            // An empty stack, or a ring that RingData does not report as bound, is passed over and
            // the search continues.
            if (ring.m_41619_() || !RingData.INSTANCE.isBound(ring)) continue;
            RingHandPixel.render(ring, this.m_117386_(), poseStack, buffer, player,
                    player.m_5737_(), partialTick);
            // Return after the first match, so only one ring is drawn even if several bound rings
            // are worn.
            return;
        }
    }
}
