// Stand-in for Minecraft's HolderLookup (net.minecraft.core): read access to a registry's holders; Provider gives per-registry lookups.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
