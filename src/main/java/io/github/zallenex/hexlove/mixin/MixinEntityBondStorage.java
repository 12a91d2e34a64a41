/*
 * Gives every entity a lazily created BondData and stores it in the entity's NBT under the key
 * hexlove:bonds. Saving writes the key only when bonds exist. Loading reads it back only when
 * present, so entities without bonds add nothing to their saved data.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.bond.BondData;
import io.github.zallenex.hexlove.bond.BondHolder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class MixinEntityBondStorage implements BondHolder {

    @Unique
    private BondData hexlove$bonds = null;

    @Override
    @NotNull
    public BondData hexloveBonds() {
        // Created on first access, so callers that only read can force an empty BondData into
        // existence. Use hexloveHasBonds to check without allocating.
        if (hexlove$bonds == null) hexlove$bonds = new BondData();
        return hexlove$bonds;
    }

    @Override
    public boolean hexloveHasBonds() {
        return hexlove$bonds != null && !hexlove$bonds.isEmpty();
    }

    @Inject(method = "m_20240_(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;",
            at = @At("RETURN"))
    private void hexlove$save(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        if (hexlove$bonds == null || hexlove$bonds.isEmpty()) return;
        // Adds to the tag the save method returns, after all vanilla fields are written.
        cir.getReturnValue().m_128365_("hexlove:bonds", hexlove$bonds.save());
    }

    @Inject(method = "m_20258_(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void hexlove$load(CompoundTag tag, CallbackInfo ci) {
        // If the key is absent, bonds already in memory are kept rather than cleared.
        if (!tag.m_128441_("hexlove:bonds")) return;
        hexloveBonds().load(tag.m_128469_("hexlove:bonds"));
    }
}
