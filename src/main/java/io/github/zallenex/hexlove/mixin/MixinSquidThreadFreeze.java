/*
 * Before each squid step, this checks ThreadStore. A suppressed squid gets its motion set to a
 * fixed vector and its two angles written back unchanged, and then the step is cancelled.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.ThreadStore;

import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Threaded squid stop moving and hold their heading. */
@Mixin(Squid.class)
public abstract class MixinSquidThreadFreeze {

    @Inject(method = "m_8107_()V", at = @At("HEAD"), cancellable = true, require = 0)
    private void hexlove$freezeUnderThread(CallbackInfo ci) {
        Squid self = (Squid) (Object) this;
        if (ThreadStore.INSTANCE.aiSuppressed(self)) {
            // Motion is set here because cancelling alone would not undo velocity left from
            // earlier ticks.
            self.m_20256_(Vec3.f_82478_);
            // Each angle is passed back its own current value, so the heading holds.
            self.m_146922_(self.m_146908_());
            self.m_146926_(self.m_146909_());
            ci.cancel();
        }
    }
}
