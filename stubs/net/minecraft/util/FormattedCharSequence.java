// Stand-in for Minecraft's FormattedCharSequence (not served here): only what hexlove calls (a wrapped line of text that Font measures and GuiGraphics draws).
package net.minecraft.util;

/**
 * Empty here, unlike Minecraft's, which declares accept.
 */
public interface FormattedCharSequence {
}
