package io.github.zallenex.hexlove.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Reaches {@code Slime.SlimeMoveControl}'s private steering methods. */
@Mixin(targets = "net/minecraft/world/entity/monster/Slime$SlimeMoveControl")
public interface MixinSlimeMoveControl {

    /** {@code setDirection(float yRot, boolean aggressive)}. */
    @Invoker("m_33672_")
    void hexloveSetDirection(float yRot, boolean aggressive);

    /** {@code setWantedMovement(double speed)}. */
    @Invoker("m_33670_")
    void hexloveSetWantedMovement(double speed);
}
