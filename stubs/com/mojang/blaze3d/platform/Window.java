// Stand-in for Minecraft's Window (not served here): a size and a GUI scale; no real window.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) { this.width = width; this.height = height; this.guiScale = guiScale; }
    /** The window handle; the stand-in has no native window. */
    public long getWindow() { return 0L; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
