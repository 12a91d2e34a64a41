// Stand-in for Minecraft's Options (not served here): only what hexlove calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public final java.util.List<KeyMapping> keyMappings = new java.util.ArrayList<>();
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    public OptionInstance<Double> m_231927_() { return gamma; }
    public OptionInstance<Integer> fov() { return fov; }
}
