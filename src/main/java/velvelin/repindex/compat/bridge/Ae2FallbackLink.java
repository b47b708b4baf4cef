/*
 * Hooks the Remote Terminal item into AE2's grid-linking registry; the stateless handler accepts
 * only terminal stacks and forwards each link or unlink to RemoteTerminalItem.setAe2Link, passing
 * null for unlink.
 */
package velvelin.repindex.compat.bridge;

import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;

import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.item.RemoteTerminalItem;

// Lets AE2's grid linking store an AE2 link position on a Remote Terminal item.
public final class Ae2FallbackLink {
    /**
     * Holds no fields, so this single instance serves every stack.
     */
    public static final IGridLinkableHandler HANDLER = new Handler();

    private Ae2FallbackLink() {
    }

    // Registers the terminal's AE2 linking handler.
    public static void register() {
        GridLinkables.register(RepindexRegistry.REMOTE_TERMINAL_ITEM.get(), HANDLER);
    }

    private static final class Handler implements IGridLinkableHandler {
        @Override
        public boolean canLink(ItemStack stack) {
            // An instanceof test, so subclasses of RemoteTerminalItem are accepted too.
            return stack.getItem() instanceof RemoteTerminalItem;
        }

        @Override
        public void link(ItemStack stack, GlobalPos pos) {
            RemoteTerminalItem.setAe2Link(stack, pos);
        }

        @Override
        public void unlink(ItemStack stack) {
            RemoteTerminalItem.setAe2Link(stack, null);
        }
    }
}
