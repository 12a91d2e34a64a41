/*
 * Before each warden AI step, this checks ThreadStore. A suppressed warden has both targets nulled
 * and the rest of the step cancelled, and require = 0 keeps a missed injection from failing the
 * load.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.ThreadStore;

import net.minecraft.world.entity.monster.warden.Warden;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Warden.class)
public abstract class MixinWardenThreadFreeze {

    @Inject(method = "m_8024_()V", at = @At("HEAD"), cancellable = true, require = 0)
    private void hexlove$freezeUnderThread(CallbackInfo ci) {
        Warden self = (Warden) (Object) this;
        if (ThreadStore.INSTANCE.aiSuppressed(self)) {
            // Targets are cleared before cancelling so a target set earlier does not persist while
            // the step is skipped.
            self.m_6710_(null);
            self.m_6703_(null);
            ci.cancel();
        }
    }
}
