// Stand-in for Minecraft's ResourceManager (net.minecraft.server.packs.resources): access to loaded data/resource pack files; repindex only passes it along.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
