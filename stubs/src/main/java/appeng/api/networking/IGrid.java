// Stand-in for AE2's IGrid (appeng.api.networking): a grid holding nodes, with its crafting and storage services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.storage.IStorageService;

import java.util.LinkedHashSet;
import java.util.Set;

public interface IGrid {
    Iterable<IGridNode> getNodes();

    ICraftingService getCraftingService();

    IStorageService getStorageService();

    default <T> Set<T> getMachines(Class<T> type) {
        Set<T> out = new LinkedHashSet<>();
        for (IGridNode node : getNodes()) {
            if (type.isInstance(node.getOwner())) out.add(type.cast(node.getOwner()));
        }
        return out;
    }
}
