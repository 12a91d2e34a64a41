/*
 * Multiplies the returned jump power by 0.63 for any entity that PandaSneeze reports as capped.
 * With require = 0, a missing target method leaves jumps unchanged instead of failing to load.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.spell.cast.PandaSneeze;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Scales down the jump power of entities that {@link PandaSneeze#capsJump} marks as snotted. */
@Mixin(value = LivingEntity.class, priority = 1100)
public abstract class MixinSnottedJump {

    @Inject(method = "m_6118_()F", at = @At("RETURN"), cancellable = true, require = 0)
    private void hexlove$snotCapsJump(CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!PandaSneeze.capsJump(self)) return;
        // Scaling the already-computed value keeps any earlier changes, for example 0.42 becomes
        // about 0.265.
        cir.setReturnValue(cir.getReturnValueF() * 0.63f);
    }

}
