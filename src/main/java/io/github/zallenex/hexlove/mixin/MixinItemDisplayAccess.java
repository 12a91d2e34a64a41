/*
 * Exposes a private item-display setter as an interface method, so a caller can cast an item
 * display to this type and set its context.
 */
package io.github.zallenex.hexlove.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Reaches {@link Display.ItemDisplay}'s private transform setter. */
@Mixin(Display.ItemDisplay.class)
public interface MixinItemDisplayAccess {

    @Invoker("m_269028_")
    void hexloveSetItemTransform(ItemDisplayContext context);
}
