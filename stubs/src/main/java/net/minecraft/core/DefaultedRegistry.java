// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.core): a Registry whose lookups fall back to a default entry.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
