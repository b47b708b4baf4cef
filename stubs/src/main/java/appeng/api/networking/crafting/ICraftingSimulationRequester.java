// Stand-in for AE2's ICraftingSimulationRequester (appeng.api.networking.crafting): who asks for a crafting calculation.
package appeng.api.networking.crafting;

import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;

public interface ICraftingSimulationRequester {
    IActionSource getActionSource();

    IGridNode getGridNode();
}
