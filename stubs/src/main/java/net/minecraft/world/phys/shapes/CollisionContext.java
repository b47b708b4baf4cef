// Stand-in for Minecraft's CollisionContext (net.minecraft.world.phys.shapes): who a shape is being computed for.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
