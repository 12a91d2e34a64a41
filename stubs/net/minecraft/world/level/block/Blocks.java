// Stand-in for Minecraft's Blocks (not served here): the blocks hexlove and the host name, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air"), WATER = register("water"), LAVA = register("lava"), STONE = register("stone");

    static Block register(String id) { return Registry.register(BuiltInRegistries.BLOCK, new ResourceLocation(id), new Block(Block.Properties.m_284310_())); }
}
