/*
 * Freezes an allay while ThreadStore reports its AI as suppressed, by skipping its server AI step.
 * It also stills its motion and clears its targeting each tick. Without suppression, the allay
 * behaves normally.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.ThreadStore;

import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Allay.class)
public abstract class MixinAllayThreadFreeze {

    @Inject(method = "m_8024_()V", at = @At("HEAD"), cancellable = true, require = 0)
    private void hexlove$freezeUnderThread(CallbackInfo ci) {
        Allay self = (Allay) (Object) this;
        if (!ThreadStore.INSTANCE.aiSuppressed(self)) return;
        // Zero the velocity, stop pathing and clear the target and last attacker, so nothing
        // carries on from a stale goal. Cancelling then skips the vanilla step.
        self.m_20256_(Vec3.f_82478_);
        self.m_21573_().m_26573_();
        self.m_6710_(null);
        self.m_6703_(null);
        ci.cancel();
    }
}
