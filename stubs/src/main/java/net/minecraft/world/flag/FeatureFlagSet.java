// Stand-in for Minecraft's FeatureFlagSet (net.minecraft.world.flag): the set of feature flags something requires.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlagSet {
    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) {
        this.flags = flags;
    }

    public static FeatureFlagSet of(String... flags) { return new FeatureFlagSet(Set.of(flags)); }
}
