// Stand-in for Minecraft's Options (not served here): only what hexlove calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public final java.util.List<KeyMapping> keyMappings = new java.util.ArrayList<>();
}
