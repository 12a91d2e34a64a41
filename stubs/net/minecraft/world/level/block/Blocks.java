// Stand-in for Minecraft's Blocks (not served here): the blocks hexlove and the host name, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air"), WATER = register("water"), LAVA = register("lava"), STONE = register("stone");

    /**
     * Every entry is a plain Block; Minecraft registers subclasses such as FireBlock or NoteBlock
     * for these ids.
     */
    static Block register(String id) { return Registry.register(BuiltInRegistries.BLOCK, new ResourceLocation(id), new Block(Block.Properties.m_284310_())); }
    public static final Block f_50016_ = AIR;
    public static final Block GRASS_BLOCK = register("grass_block"), f_50440_ = GRASS_BLOCK, DIRT = register("dirt"), f_50493_ = DIRT;
    public static final Block AMETHYST_BLOCK = register("amethyst_block"), f_152490_ = AMETHYST_BLOCK, BUDDING_AMETHYST = register("budding_amethyst"), f_152491_ = BUDDING_AMETHYST;
    public static final Block GRASS = register("grass"), f_50034_ = GRASS;
    public static final Block NOTE_BLOCK = register("note_block"), f_50065_ = NOTE_BLOCK, JUKEBOX = register("jukebox"), f_50131_ = JUKEBOX, FIRE = register("fire");
    public static final Block f_50335_ = register("f_50335_");
}
