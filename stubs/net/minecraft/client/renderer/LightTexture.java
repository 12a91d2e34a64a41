// Stand-in for Minecraft's LightTexture (not served here): packs block and sky light into one int.
package net.minecraft.client.renderer;

public class LightTexture {
    /** pack */
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }
    /** block */
    public static int m_109883_(int packed) { return packed >> 4 & 0xFFFF; }
    /** sky */
    public static int m_109894_(int packed) { return packed >> 20 & 0xFFFF; }

    /** The brightness the last update lifted the dark end of the light map to: the gamma option it read. */
    public float brightnessFloor;
    /** updateLightTexture: reads the gamma option (the light map itself is not rebuilt). */
    public void m_109881_(float partialTicks) {
        // This runs on every call, whereas Minecraft's version returns early unless an update was
        // requested.
        brightnessFloor = ((Double) net.minecraft.client.Minecraft.getInstance().options.m_231927_().m_231551_()).floatValue();
    }
}
