// Stand-in for Minecraft's FeatureFlagSet (not served here): the feature flags a registered element needs; the stand-in knows none.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {}
}
