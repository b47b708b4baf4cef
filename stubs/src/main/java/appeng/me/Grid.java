// Stand-in for AE2's Grid (appeng.me): the nodes of adjacent AE2 blocks, with the grid's crafting and storage services.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.me.service.CraftingService;
import appeng.me.service.StorageService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class Grid implements IGrid {
    final Set<IGridNode> nodes = new LinkedHashSet<>();
    private final CraftingService crafting = new CraftingService(this);
    private final StorageService storage = new StorageService(this);

    @Override
    public Iterable<IGridNode> getNodes() { return nodes; }

    @Override
    public CraftingService getCraftingService() { return crafting; }

    @Override
    public StorageService getStorageService() { return storage; }

    /**
     * Regroups the nodes around pos after a block there joined or left: each group of adjacent nodes shares one grid,
     * kept from one of its members where it can be (so its providers stay registered), else a new one.
     */
    public static void update(Level level, BlockPos pos) {
        Set<GridNode> seen = new HashSet<>();
        Set<Grid> taken = new HashSet<>();
        List<BlockPos> starts = new ArrayList<>(List.of(pos));
        for (Direction direction : Direction.values()) starts.add(pos.relative(direction));
        for (BlockPos start : starts) {
            GridNode first = nodeAt(level, start);
            if (first == null || !seen.add(first)) continue;
            List<GridNode> group = new ArrayList<>(List.of(first));
            ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(start));
            while (!queue.isEmpty()) {
                BlockPos at = queue.poll();
                for (Direction direction : Direction.values()) {
                    GridNode next = nodeAt(level, at.relative(direction));
                    if (next != null && seen.add(next)) {
                        group.add(next);
                        queue.add(at.relative(direction));
                    }
                }
            }
            Grid grid = group.stream().map(node -> node.grid).filter(g -> g != null && !taken.contains(g)).findFirst().orElseGet(Grid::new);
            taken.add(grid);
            grid.nodes.clear();
            for (GridNode node : group) {
                node.grid = grid;
                grid.nodes.add(node);
            }
        }
    }

    private static GridNode nodeAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof AENetworkedBlockEntity entity && !entity.isRemoved() ? entity.getMainNode() : null;
    }
}
