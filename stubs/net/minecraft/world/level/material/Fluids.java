// Stand-in for Minecraft's Fluids (not served here): the fluids a block state can hold.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = new Fluid(new ResourceLocation("empty")), WATER = new Fluid(new ResourceLocation("water")),
        LAVA = new Fluid(new ResourceLocation("lava"));
}
