// Stand-in for Replication's MatterTankShapes (com.buuz135.replication.block.shapes): the matter tank's block shape.
package com.buuz135.replication.block.shapes;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MatterTankShapes {
    public static final VoxelShape SHAPE = Shapes.box(2 / 16D, 0, 2 / 16D, 14 / 16D, 1, 14 / 16D);
}
