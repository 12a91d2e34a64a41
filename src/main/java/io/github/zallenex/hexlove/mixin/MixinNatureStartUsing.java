/*
 * Runs at the very start of the use-starting method and, for players only, cancels it when
 * NatureHooks rejects the stack in that hand. Non-player entities and stacks that fail the two
 * checks carry on unchanged.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.nature.NatureHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops a player from even starting to eat a food that {@link NatureHooks#blocksFinishEating}
 * forbids, by cancelling {@code startUsingItem} for that edible.
 */
@Mixin(LivingEntity.class)
public abstract class MixinNatureStartUsing {

    @Inject(method = "m_6672_(Lnet/minecraft/world/InteractionHand;)V", at = @At("HEAD"), cancellable = true)
    private void hexlove$blockForbiddenChew(InteractionHand hand, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not typed as a LivingEntity
        // at compile time.
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player)) return;
        ItemStack stack = self.m_21120_(hand);
        // Stacks failing either check are never passed to NatureHooks.
        if (stack.m_41619_() || !stack.m_41614_()) return;
        if (NatureHooks.blocksFinishEating(self, stack)) {
            // Cancelling at HEAD skips the whole original body, so the use never begins.
            ci.cancel();
        }
    }
}
