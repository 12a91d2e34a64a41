/*
 * Lets iron golems and snow golems hunt magical dummies, by calling MagicalDummyEntity.huntedBy
 * while each golem registers its goals.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.entity.MagicalDummyEntity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({IronGolem.class, SnowGolem.class})
public abstract class MixinGolemHuntsDummy {

    // Injecting at the tail runs this after the vanilla goals are registered for each new golem.
    @Inject(method = "m_8099_()V", at = @At("TAIL"))
    private void hexlove$huntHostileDummy(CallbackInfo ci) {
        MagicalDummyEntity.huntedBy((Mob) (Object) this);
    }
}
