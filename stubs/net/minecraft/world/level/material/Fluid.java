// Stand-in for Minecraft's Fluid (not served here): a fluid named by its id.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

public class Fluid {
    private final ResourceLocation id;

    public Fluid(ResourceLocation id) { this.id = id; }

    public ResourceLocation id() { return id; }
    @Override public String toString() { return id.toString(); }
}
