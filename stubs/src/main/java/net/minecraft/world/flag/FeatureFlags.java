// Stand-in for Minecraft's FeatureFlags (net.minecraft.world.flag): the standard feature flag sets.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.of("vanilla");
}
