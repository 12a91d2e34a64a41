// Stand-in for Minecraft's NarrationElementOutput (not served here): what a widget narrates, kept as text.
package net.minecraft.client.gui.narration;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class NarrationElementOutput {
    public final List<Component> said = new ArrayList<>();
    /**
     * This takes no narration type, unlike Minecraft's add, which has one.
     */
    public void add(Component text) { said.add(text); }
}
