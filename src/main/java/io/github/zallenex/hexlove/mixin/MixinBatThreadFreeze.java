/*
 * Freezes a bat while ThreadStore reports its AI as suppressed. It skips the bat's server AI step,
 * where the bat steers its own flight.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.ThreadStore;

import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Bat.class)
public abstract class MixinBatThreadFreeze {

    @Inject(method = "m_8024_()V", at = @At("HEAD"), cancellable = true, require = 0)
    private void hexlove$freezeUnderThread(CallbackInfo ci) {
        Bat self = (Bat) (Object) this;
        if (!ThreadStore.INSTANCE.aiSuppressed(self)) return;
        // No navigation is stopped here, since the bat moves itself inside the skipped step.
        // Zeroing velocity and clearing targets is enough.
        self.m_20256_(Vec3.f_82478_);
        self.m_6710_(null);
        self.m_6703_(null);
        ci.cancel();
    }
}
