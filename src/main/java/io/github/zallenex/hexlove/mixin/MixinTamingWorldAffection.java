package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.worldsoul.WorldAffection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewards world affection when an animal is tamed. Hooks the shared tame path,
 * {@link TamableAnimal#m_21828_}, and only fires for a server-side taming player.
 */
@Mixin(TamableAnimal.class)
public abstract class MixinTamingWorldAffection {

    /**
     * At TAIL, so the reward follows a completed tame.
     */
    @Inject(method = "m_21828_(Lnet/minecraft/world/entity/player/Player;)V", at = @At("TAIL"))
    private void hexlove$rewardTaming(Player player, CallbackInfo ci) {
        // Client-side players are skipped, so the reward is granted only on the server.
        if (player instanceof ServerPlayer sp) WorldAffection.onAnimalTamed(sp);
    }
}
