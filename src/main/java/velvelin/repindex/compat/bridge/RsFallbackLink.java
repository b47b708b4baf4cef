/*
 * When a remote terminal item is used on a block whose entity is an RS network item target, the
 * server stores that block's dimension and position in the held item and shows a bound message on
 * the action bar; any other block gives PASS so other handling continues.
 */
package velvelin.repindex.compat.bridge;

import com.refinedmods.refinedstorage.common.api.support.network.item.NetworkItemTargetBlockEntity;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import velvelin.repindex.item.RemoteTerminalItem;

/** Links the held remote terminal to an RS network item target by clicking that block. */
public final class RsFallbackLink {
    private RsFallbackLink() {}

    public static InteractionResult bind(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level.getBlockEntity(context.getClickedPos())
                instanceof NetworkItemTargetBlockEntity)) {
            return InteractionResult.PASS;
        }
        // The client writes nothing and only reports success; the link is stored on the server
        // side.
        if (!level.isClientSide) {
            RemoteTerminalItem.setRsLink(context.getItemInHand(),
                    GlobalPos.of(level.dimension(), context.getClickedPos()));
            if (context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(
                        Component.translatable("item.repindex.remote_terminal.rs.bound"), true);
            }
        }
        // Gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
