// Stand-in for Minecraft's BlockBehaviour (not served here): only what hexlove calls.
package net.minecraft.world.level.block.state;

/** Only its Properties are named by the mod (the block-entity blocks take them). */
public abstract class BlockBehaviour {
    public static class Properties {
        /** of */
        public static Properties m_284310_() { return new Properties(); }
    }
}
