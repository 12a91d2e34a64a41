// Stand-in for Minecraft's LightTexture (not served here): packs block and sky light into one int.
package net.minecraft.client.renderer;

public class LightTexture {
    /** pack */
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }
    /** block */
    public static int m_109883_(int packed) { return packed >> 4 & 0xFFFF; }
    /** sky */
    public static int m_109894_(int packed) { return packed >> 20 & 0xFFFF; }
}
