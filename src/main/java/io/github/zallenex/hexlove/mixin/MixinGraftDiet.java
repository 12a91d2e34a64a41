/*
 * Stops an animal that has a graft in ThreadStore from accepting any item as food.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.ThreadStore;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Animal.class)
public abstract class MixinGraftDiet {

    @Inject(method = "m_6898_(Lnet/minecraft/world/item/ItemStack;)Z",
            at = @At("HEAD"), cancellable = true)
    private void hexlove$refuseFoodUnderGraft(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        Animal self = (Animal) (Object) this;
        // Returning false for every stack means the animal cannot be fed or bred while the graft
        // is present.
        if (ThreadStore.INSTANCE.graft(self) != null) cir.setReturnValue(false);
    }
}
