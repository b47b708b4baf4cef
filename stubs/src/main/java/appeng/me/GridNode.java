// Stand-in for AE2's GridNode (appeng.me): a machine's node, held by its block entity, in the grid it is joined to.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

public class GridNode implements IGridNode {
    private final Object owner;
    Grid grid;

    public GridNode(Object owner) { this.owner = owner; }

    @Override
    public IGrid getGrid() { return grid; }

    @Override
    public Object getOwner() { return owner; }

    /** Leaves its grid, as when its block is broken. */
    public void destroy() {
        if (grid != null) grid.nodes.remove(this);
        grid = null;
    }
}
