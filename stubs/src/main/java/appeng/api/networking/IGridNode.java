// Stand-in for AE2's IGridNode (appeng.api.networking): a node owned by a machine and joined to a grid.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();

    Object getOwner();
}
