/*
 * Lets a living entity slide when it stands on molten-trail gel, by swapping the block friction
 * read during movement.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.spell.cast.MoltenTrail;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = LivingEntity.class, priority = 1100)
public abstract class MixinGelFriction {

    @Redirect(method = "m_7023_(Lnet/minecraft/world/phys/Vec3;)V",
              at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/Block;m_49958_()F"),
              require = 0)
    private float hexlove$gelFriction(Block self) {
        LivingEntity thiz = (LivingEntity) (Object) this;
        // Default blocks give 0.6 and ice gives 0.98, so 0.985 makes gel the more slippery of the
        // two. Without gel underfoot, the real block's friction is kept.
        return MoltenTrail.hasGelUnder(thiz) ? 0.985f : self.m_49958_();
    }
}
