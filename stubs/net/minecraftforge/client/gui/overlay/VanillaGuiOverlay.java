// Stand-in for Forge's VanillaGuiOverlay (not served here): only what hexlove calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    CHAT_PANEL("chat_panel");

    private final ResourceLocation id;
    VanillaGuiOverlay(String path) { this.id = new ResourceLocation("minecraft", path); }
    public ResourceLocation id() { return id; }
}
