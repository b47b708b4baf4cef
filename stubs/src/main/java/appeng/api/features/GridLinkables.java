// Stand-in for AE2's GridLinkables (appeng.api.features): registry of grid-link handlers by item.
package appeng.api.features;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class GridLinkables {
    private static final Map<Item, IGridLinkableHandler> HANDLERS = new HashMap<>();

    private GridLinkables() {}

    public static synchronized void register(ItemLike item, IGridLinkableHandler handler) {
        if (HANDLERS.putIfAbsent(item.asItem(), handler) != null) {
            throw new IllegalStateException("Handler for " + item.asItem() + " already registered");
        }
    }

    public static synchronized IGridLinkableHandler get(ItemLike item) { return HANDLERS.get(item.asItem()); }
}
