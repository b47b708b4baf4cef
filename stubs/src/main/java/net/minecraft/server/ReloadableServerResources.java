// Stand-in for Minecraft's ReloadableServerResources (net.minecraft.server): the datapack-driven server state; repindex only passes it along.
package net.minecraft.server;

public class ReloadableServerResources {
}
