// Stand-in for Minecraft's LevelRenderer (not served here): only what hexlove calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    /** getLightColor: the level's block and sky light at the position, packed. */
    public static int m_109541_(Level level, BlockPos pos) {
        // Minecraft's version also raises block light to the block's own light emission and
        // returns full brightness for emissive blocks; this stub does neither.
        return LightTexture.m_109885_(level.m_45517_(LightLayer.BLOCK, pos), level.m_45517_(LightLayer.SKY, pos));
    }
}
