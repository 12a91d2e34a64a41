// Stand-in for Minecraft's BlockTags (not served here): only the tags hexlove names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    /** What a grazer eats besides grass (GrazeGoal). */
    public static final TagKey<Block> f_13041_ = TagKey.create(Registries.BLOCK, new ResourceLocation("flowers"));
    /** What puts out a burning area (SpellAreaEntity). */
    public static final TagKey<Block> f_13076_ = TagKey.create(Registries.BLOCK, new ResourceLocation("fire"));
}
