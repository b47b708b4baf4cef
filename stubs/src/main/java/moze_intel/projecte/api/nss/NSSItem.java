// Stand-in for ProjectE's NSSItem (moze_intel.projecte.api.nss): only the members repindex uses.
package moze_intel.projecte.api.nss;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class NSSItem implements NormalizedSimpleStack {
    private final Item item;

    private NSSItem(Item item) {
        this.item = item;
    }

    public static NSSItem createItem(ItemLike itemLike) {
        return new NSSItem(itemLike.asItem());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NSSItem nss && nss.item == item;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(item);
    }
}
