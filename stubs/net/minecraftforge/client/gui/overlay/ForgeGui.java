// Stand-in for Forge's ForgeGui (not served here): the in-game GUI the overlays are drawn for.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

public class ForgeGui {
    private final Minecraft minecraft;
    public ForgeGui(Minecraft minecraft) { this.minecraft = minecraft; }
    public Minecraft getMinecraft() { return minecraft; }
}
