package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.client.ClientBridges;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hooks the spell-thaw into {@link Minecraft}'s attack handler. */
@Mixin(Minecraft.class)
public abstract class MixinSpellStasisAttack {

    /**
     * Sneak + attack tries a full spell thaw; when the thaw handles it, the attack is consumed and
     * {@code startAttack()} returns false.
     */
    @Inject(method = "m_202354_()Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void hexlove$stasisThaw(CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = (Minecraft) (Object) this;
        LocalPlayer player = mc.f_91074_;
        // Only a sneaking player tries the thaw. With no player, or when not sneaking, the attack
        // proceeds as normal.
        if (player == null || !player.m_6144_()) return;
        // Boolean.TRUE.equals treats a null result from the bridge as not handled, so the attack
        // still proceeds.
        if (Boolean.TRUE.equals(ClientBridges.INSTANCE.getTrySpellThawAll().invoke(player))) {
            cir.setReturnValue(false); // a full thaw fired: consume the attack
        }
    }
}
