package io.github.zallenex.hexlove.forge.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zallenex.hexlove.client.RingHandPixel;
import io.github.zallenex.hexlove.client.WearableApparatusRenderer;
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
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Renders the player's Curios wearables (ring / belt / infuser). Each wearable is first-match,
 * skips cosmetic slots, and must sit in a slot with the matching {@code identifier()}. The ring is drawn
 * by {@link RingHandPixel}; the belt and infuser by {@link WearableApparatusRenderer}.
 */
public final class ForgeCuriosWearablesLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    public ForgeCuriosWearablesLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Non-player entities draw none of the wearables.
        if (!(entity instanceof Player player)) return;
        ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).resolve().orElse(null);
        if (inventory == null) return;

        // Soulbound Ring -- only a bound ring, first non-cosmetic "ring" slot, on the main arm.
        ItemStack ring = firstEquipped(inventory, HexloveItems.INSTANCE.getSOULBOUND_RING().getValue(), "ring");
        // firstEquipped returns the first match whether or not it is bound. If that ring is
        // unbound, nothing is drawn, even when a bound ring sits in a later "ring" slot.
        if (!ring.m_41619_() && RingData.INSTANCE.isBound(ring)) {
            RingHandPixel.render(ring, this.m_117386_(), poseStack, buffer, player,
                    player.m_5737_(), partialTick);
        }

        // Spell Belt -- first non-cosmetic "belt" slot.
        ItemStack belt = firstEquipped(inventory, HexloveItems.INSTANCE.getSPELL_BELT().getValue(), "belt");
        // The belt has no binding check and is drawn whenever one is found.
        if (!belt.m_41619_()) {
            WearableApparatusRenderer.renderBelt(belt, this.m_117386_(), poseStack, buffer, player,
                    partialTick, light);
        }

        // Infuser -- first non-cosmetic "bracelet": crystallized tier first, falling back to brass.
        ItemStack infuser = firstEquipped(inventory,
                HexloveItems.INSTANCE.getCRYSTALLIZED_INFUSER().getValue(), "bracelet");
        // Brass is looked up only when no crystallized infuser is found, so wearing both draws
        // only the crystallized one.
        if (infuser.m_41619_()) {
            infuser = firstEquipped(inventory, HexloveItems.INSTANCE.getBRASS_INFUSER().getValue(), "bracelet");
        }
        if (!infuser.m_41619_()) {
            // The belt and infuser calls receive the light value; the ring call does not.
            WearableApparatusRenderer.renderInfuser(infuser, this.m_117386_(), poseStack, buffer, player,
                    player.m_5737_(), partialTick, light);
        }
    }

    /** First non-cosmetic {@code item} in a slot whose identifier exactly matches, else EMPTY (first-match). */
    private static ItemStack firstEquipped(ICuriosItemHandler inventory, Item item, String identifier) {
        List<SlotResult> found = inventory.findCurios(item);
        int n = found.size();
        for (int i = 0; i < n; i++) {
            SlotResult r = found.get(i);
            SlotContext ctx = r.slotContext();
            if (ctx.cosmetic()) continue;
            // The match is exact and case-sensitive, so the item in a slot with any other
            // identifier is ignored.
            if (!ctx.identifier().equals(identifier)) continue;
            ItemStack stack = r.stack();
            // Empty stacks in the result list are skipped rather than returned.
            if (!stack.m_41619_()) return stack;
        }
        // Returns the shared static stack rather than null, so callers need no null check.
        return ItemStack.f_41583_;
    }
}
