/*
 * Copies a mob's bonds onto the mob it converts into. The copy runs after convertTo returns, by
 * saving the source BondData to NBT and loading it into the new mob's holder. It then restores
 * bond behaviour through BondStore. A hollow mob also has a flag set and its hollow state synced
 * to clients.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.Hexlove;
import io.github.zallenex.hexlove.bond.BondHolder;
import io.github.zallenex.hexlove.bond.BondStore;
import io.github.zallenex.hexlove.networking.HollowSync;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MixinBondsOnConversion {

    @Inject(method = "m_21406_(Lnet/minecraft/world/entity/EntityType;Z)Lnet/minecraft/world/entity/Mob;",
            at = @At("RETURN"))
    private void hexlove$carryBonds(EntityType<?> targetType, boolean transferInventory,
                                    CallbackInfoReturnable<Mob> cir) {
        Mob converted = cir.getReturnValue();
        // A null result means no new mob was made, so there is nothing to copy to.
        if (converted == null) return;
        Mob self = (Mob) (Object) this;
        try {
            BondHolder src = (BondHolder) self;
            BondHolder dst = (BondHolder) converted;
            // hexloveHasBonds does not allocate, so mobs without bonds leave without creating an
            // empty BondData.
            if (!src.hexloveHasBonds()) return;
            CompoundTag tag = src.hexloveBonds().save();
            // An empty saved tag means nothing worth carrying, so the target is left untouched.
            if (tag.m_128456_()) return;
            dst.hexloveBonds().load(tag);
            BondStore.INSTANCE.restoreBehavior(converted);
            if (dst.hexloveBonds().getHollow() != null) {
                converted.m_20225_(true);
                HollowSync.INSTANCE.sync(converted, true);
            }
        } catch (Throwable t) {
            Hexlove.LOGGER.error("Failed to carry bonds across conversion {} -> {}",
                    self.m_6095_().m_20676_().getString(), targetType.m_20676_().getString(), t);
        }
    }
}
