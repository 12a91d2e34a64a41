/*
 * Exposes Display's transformation and billboard setters as callable interface methods on any
 * Display entity.
 */
package io.github.zallenex.hexlove.mixin;

import com.mojang.math.Transformation;

import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface MixinDisplayAccess {

    @Invoker("m_269214_")
    void hexloveSetTransformation(Transformation transformation);

    @Invoker("m_269423_")
    void hexloveSetBillboard(Display.BillboardConstraints constraints);
}
