// Stand-in for Minecraft's VoxelShape (net.minecraft.world.phys.shapes): a block shape as a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

public abstract class VoxelShape {
    public abstract List<double[]> toBoxes();

    public boolean isEmpty() { return toBoxes().isEmpty(); }
}
