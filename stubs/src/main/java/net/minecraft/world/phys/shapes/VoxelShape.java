// Stand-in for Minecraft's VoxelShape (net.minecraft.world.phys.shapes): a block shape as a union of boxes.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
}
