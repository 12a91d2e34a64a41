// Stand-in for Minecraft's AbstractButton (not served here): a widget whose click presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    /** onPress */
    public void m_5691_() { onPress(); }
    /**
     * This is an empty body here, whereas Minecraft's AbstractButton declares onPress abstract.
     */
    public void onPress() {}
    @Override public void onClick(double mouseX, double mouseY) { m_5691_(); }
    /** defaultButtonNarrationText */
    protected void defaultButtonNarrationText(NarrationElementOutput output) { output.add(getMessage()); }
    protected void m_168802_(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
