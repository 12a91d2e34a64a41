/*
 * Exposes four private text-display setters as interface methods, so callers can cast a text
 * display to this type and set its text, width, colour and opacity.
 */
package io.github.zallenex.hexlove.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Reaches {@link Display.TextDisplay}'s private setters. */
@Mixin(Display.TextDisplay.class)
public interface MixinTextDisplayAccess {

    @Invoker("m_269037_")
    void hexloveSetText(Component text);

    @Invoker("m_269174_")
    void hexloveSetLineWidth(int width);

    @Invoker("m_269001_")
    void hexloveSetBackgroundColor(int color);

    /**
     * Opacity is a byte, so a value from 0 to 255 must be cast first: 200 arrives as -56.
     */
    @Invoker("m_269007_")
    void hexloveSetTextOpacity(byte opacity);
}
