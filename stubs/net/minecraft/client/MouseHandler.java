// Stand-in for Minecraft's MouseHandler (not served here): the cursor position in window pixels, settable by the host.
package net.minecraft.client;

public class MouseHandler {
    private double x, y;

    public double xpos() { return x; }
    public double ypos() { return y; }
    public void setPos(double x, double y) { this.x = x; this.y = y; }
}
