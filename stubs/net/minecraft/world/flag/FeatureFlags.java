// Stand-in for Minecraft's FeatureFlags (not served here): only what hexlove calls.
package net.minecraft.world.flag;

/**
 * VANILLA_SET holds no flags here, unlike Minecraft's.
 */
public final class FeatureFlags {
    private FeatureFlags() {}

    /** The flags a vanilla world has enabled. */
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();
}
