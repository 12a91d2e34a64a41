/*
 * Stops an enderman that ThreadStore reports as AI-suppressed from teleporting.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.ThreadStore;

import net.minecraft.world.entity.monster.EnderMan;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnderMan.class)
public abstract class MixinEndermanThreadFreeze {

    @Inject(method = "m_32543_(DDD)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void hexlove$blockTeleport(double x, double y, double z, CallbackInfoReturnable<Boolean> cir) {
        EnderMan self = (EnderMan) (Object) this;
        // Setting false reports the teleport attempt as failed, so the enderman stays where it is.
        if (ThreadStore.INSTANCE.aiSuppressed(self)) cir.setReturnValue(false);
    }
}
