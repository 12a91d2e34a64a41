/*
 * Injects at the head of Mob's m_6710_ and cancels the call when a spell state or a truce forbids
 * the pairing, so none of the method's body runs for a vetoed target.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.soul.ThreadTruce;
import io.github.zallenex.hexlove.spell.cast.SpellFrighten;
import io.github.zallenex.hexlove.spell.cast.SpellNeutral;
import io.github.zallenex.hexlove.spell.cast.SpellPacify;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Targeting vetoes: a frightened mob takes no target, a neutral entity neither takes nor is taken as one, a truce spares its player, and a pacified mob targets only who last hurt it. */
@Mixin(Mob.class)
public abstract class MixinTargetVeto {

    @Inject(method = "m_6710_(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"), cancellable = true)
    private void hexlove$vetoTarget(LivingEntity target, CallbackInfo ci) {
        // A null argument is never vetoed, so clearing a target always goes through.
        if (target == null) return;
        Mob self = (Mob) (Object) this;
        // In Java, && binds tighter than ||, so the last clause reads (pacified and not allowed).
        // A pacified mob whose target passes allowsTarget skips the cancel unless another clause
        // holds.
        if (SpellFrighten.INSTANCE.isFrightened(self) || SpellNeutral.INSTANCE.isNeutral(self) || SpellNeutral.INSTANCE.isNeutral(target)
                || ThreadTruce.INSTANCE.holds(self, target) || SpellPacify.INSTANCE.isPacified(self) && !SpellPacify.INSTANCE.allowsTarget(self, target)) ci.cancel();
    }
}
