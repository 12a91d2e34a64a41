// Stand-in for Architectury's RenderTypeRegistry (not served here): only what hexlove calls.
package dev.architectury.registry.client.rendering;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;

public final class RenderTypeRegistry {
    private static final Map<Block, RenderType> BLOCKS = new HashMap<>();

    private RenderTypeRegistry() {}

    /**
     * Only stores the pairing in BLOCKS, which nothing reads, whereas Architectury passes it on to
     * the game's block render layers.
     */
    public static void register(RenderType type, Block... blocks) { for (Block block : blocks) BLOCKS.put(block, type); }
}
