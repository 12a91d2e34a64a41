// Stand-in for Minecraft's FluidTags (not served here): only the tags hexlove names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}

    /** Water, which a water-seeking mob walks to (SeekWaterGoal). */
    public static final TagKey<Fluid> f_13131_ = TagKey.create(Registries.FLUID, new ResourceLocation("water"));
    /** Lava, which lights a wool area (SpellAreaEntity). */
    public static final TagKey<Fluid> f_13132_ = TagKey.create(Registries.FLUID, new ResourceLocation("lava"));
}
