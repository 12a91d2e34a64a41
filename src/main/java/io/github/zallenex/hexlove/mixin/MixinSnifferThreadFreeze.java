/*
 * Before each AI step of a sniffer, this asks ThreadStore whether that sniffer's AI is suppressed.
 * If it is, it clears two targets and cancels the rest of the step for that tick.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.ThreadStore;

import net.minecraft.world.entity.animal.sniffer.Sniffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Threaded sniffers stand still: their AI step is skipped and their targets cleared. */
@Mixin(Sniffer.class)
public abstract class MixinSnifferThreadFreeze {

    @Inject(method = "m_8024_()V", at = @At("HEAD"), cancellable = true, require = 0)
    private void hexlove$freezeUnderThread(CallbackInfo ci) {
        Sniffer self = (Sniffer) (Object) this;
        if (ThreadStore.INSTANCE.aiSuppressed(self)) {
            // Both targets are nulled before cancelling so one set earlier does not linger while
            // the step is skipped.
            self.m_6710_(null);
            self.m_6703_(null);
            ci.cancel();
        }
    }
}
