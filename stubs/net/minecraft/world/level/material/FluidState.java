// Stand-in for Minecraft's FluidState (not served here): the fluid a block state holds.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean m_76178_() { return isEmpty(); }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(fluid.id()); }
    public boolean m_205070_(TagKey<Fluid> tag) { return is(tag); }
}
