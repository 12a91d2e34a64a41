/*
 * Raises the brightness setting used to build the light texture while the local player is
 * ferocious. Each option value read in that method passes through here.
 */
package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.nature.ChimeraNatures;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LightTexture.class)
public abstract class MixinFerociousNightVision {

    @Redirect(method = "m_109881_(F)V",
              at = @At(value = "INVOKE", target = "Lnet/minecraft/client/OptionInstance;m_231551_()Ljava/lang/Object;"),
              require = 0)
    private Object hexlove$boostGammaForFerocious(OptionInstance<?> instance) {
        Object value = instance.m_231551_();
        try {
            LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
            if (localPlayer == null) return value;
            if (!ChimeraNatures.INSTANCE.isFerocious(localPlayer)) return value;
            if (!(value instanceof Double d)) {
                return value;
            }
            // Floors each Double at 0.62: a gamma of 0.3 becomes 0.62, while 1.0 stays 1.0.
            // Non-Double values, a missing player or any exception return the value unchanged.
            return Math.max(d, 0.62);
        } catch (Throwable t) {
            return value;
        }
    }
}
