package io.github.zallenex.hexlove.mixin;

import io.github.zallenex.hexlove.client.SpellCrosshair;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Telephoto "sniper": while the sniper is active, the world FOV returned by {@code getFov} is eased
 * toward 15° by the zoom progress. Defensive: require = 0 + try/catch — a miss only loses the zoom.
 */
@Mixin(GameRenderer.class)
public abstract class MixinSniperFov {

    @Inject(method = "m_109141_(Lnet/minecraft/client/Camera;FZ)D",
            at = @At("RETURN"), cancellable = true, require = 0)
    private void hexlove$sniperZoom(Camera camera, float partialTick, boolean useFOVSetting,
                                    CallbackInfoReturnable<Double> cir) {
        // Calls that skip the FOV setting keep their value unchanged.
        if (!useFOVSetting) return;
        // Any throw loses only this frame's zoom; the unmodified FOV is still returned.
        try {
            LocalPlayer p = Minecraft.m_91087_().f_91074_;
            if (p == null || !SpellCrosshair.isSniperActive(p)) return;
            double computed = cir.getReturnValue();
            float t = SpellCrosshair.zoomProgress(p);
            // Linear ease toward 15: t = 0 keeps the computed value and t = 1 gives 15. For
            // example, 70 with t = 0.5 gives 42.5.
            cir.setReturnValue(computed + (15.0 - computed) * t);
        } catch (Throwable ignored) {
        }
    }
}
