// Stand-in for Replication's ReplicationTerminalShapes (com.buuz135.replication.block.shapes): the terminal's shape for each horizontal facing.
package com.buuz135.replication.block.shapes;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ReplicationTerminalShapes {
    public static final VoxelShape NORTH = Shapes.box(0, 0, 8 / 16D, 1, 1, 1);
    public static final VoxelShape SOUTH = Shapes.box(0, 0, 0, 1, 1, 8 / 16D);
    public static final VoxelShape EAST = Shapes.box(0, 0, 0, 8 / 16D, 1, 1);
    public static final VoxelShape WEST = Shapes.box(8 / 16D, 0, 0, 1, 1, 1);
}
