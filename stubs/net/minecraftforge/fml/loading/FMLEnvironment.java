// Stand-in for Forge's FMLEnvironment (not served here): the physical side the game runs on, set by the host as FML sets it at launch.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /**
     * Mutable here; Forge's is final, read once at launch.
     */
    public static Dist dist = Dist.CLIENT;
}
