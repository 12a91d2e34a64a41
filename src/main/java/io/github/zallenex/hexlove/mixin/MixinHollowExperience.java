/*
 * Makes hollow mobs drop no experience when killed.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.BondGate;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MixinHollowExperience {

    @Inject(method = "m_213860_()I", at = @At("HEAD"), cancellable = true)
    private void hexlove$noXpFromHollow(CallbackInfoReturnable<Integer> cir) {
        // Returning 0 at the start skips the mob's own experience calculation whenever BondGate
        // reports it hollow.
        if (BondGate.isHollow((Mob) (Object) this)) cir.setReturnValue(0);
    }
}
