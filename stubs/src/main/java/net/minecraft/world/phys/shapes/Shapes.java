// Stand-in for Minecraft's Shapes (net.minecraft.world.phys.shapes): factories for block shapes.
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new Boxes(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    /**
     * Unlike Minecraft, this stub does not throw when a minimum is larger than its maximum.
     */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) { return new Boxes(List.of(new double[]{minX, minY, minZ, maxX, maxY, maxZ})); }

    private static final class Boxes extends VoxelShape {
        private final List<double[]> boxes;

        Boxes(List<double[]> boxes) { this.boxes = boxes; }
    }
}
