// Stand-in for AE2's IGridLinkableHandler (appeng.api.features): lets an item store a link to a grid position.
package appeng.api.features;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;

public interface IGridLinkableHandler {
    boolean canLink(ItemStack stack);

    void link(ItemStack itemStack, GlobalPos pos);

    void unlink(ItemStack itemStack);
}
