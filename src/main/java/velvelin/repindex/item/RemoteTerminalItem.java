/*
 * Implements the placeable remote terminal as a block item that also stores links. Sneak-using it
 * on an indexer binds it through the same stack components and owner rules as the remote indexer.
 * Otherwise Tom's Storage and Refined Storage binding get a turn when their mods are loaded.
 * Sneak-using it on a placed terminal block copies the item's AE2, RS and Tom's links into that
 * block, and anything else falls through to normal block placement. The tooltip shows the owner,
 * indexer link and each storage link whose mod is present.
 */
package velvelin.repindex.item;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

import velvelin.repindex.RepindexConfig;
import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.bridge.RsFallbackLink;
import velvelin.repindex.compat.toms.TomsTerminals;

/**
 * Block placement comes from BlockItem; the link data reuses RemoteIndexerItem's component
 * accessors, so the two items share one set of stored fields.
 */
public class RemoteTerminalItem extends BlockItem {

    public RemoteTerminalItem(Block block, Item.Properties properties) {
        super(block, properties.stacksTo(1));
    }

    /**
     * The checks run in order: indexer binding, Tom's bind, RS bind, terminal-block link transfer,
     * then placement; an earlier branch that succeeds means the terminal is not placed on that
     * click.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player != null && player.isShiftKeyDown()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof IdentificationIndexerBlockEntity indexer) {
            if (!RepindexConfig.remoteEnabled()) {
                if (!context.getLevel().isClientSide) {
                    player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.disabled"), true);
                }
                return InteractionResult.FAIL;
            }
            if (!context.getLevel().isClientSide) {
                boolean bypass = RemoteIndexerItem.canBypassOwner(player);
                // Same rule as the remote indexer: an unowned indexer refuses everyone, and a
                // non-owner passes only with operator permission.
                if (indexer.getOwner() == null
                        || (!player.getUUID().equals(indexer.getOwner()) && !bypass)) {
                    player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.not_owner"), true);
                    return InteractionResult.FAIL;
                }
                ItemStack stack = context.getItemInHand();
                RemoteIndexerItem.setBind(stack, GlobalPos.of(context.getLevel().dimension(), context.getClickedPos().immutable()));
                // By this point the indexer has an owner, so the cached name is the indexer
                // owner's.
                UUID tied = indexer.getOwner() != null ? indexer.getOwner() : player.getUUID();
                // An operator keeps any existing stack owner and only fills a missing one; a
                // normal player always overwrites the owner with themselves.
                if (bypass) {
                    if (RemoteIndexerItem.owner(stack) == null && indexer.getOwner() != null) {
                        RemoteIndexerItem.setOwner(stack, indexer.getOwner());
                    }
                } else {
                    RemoteIndexerItem.setOwner(stack, player.getUUID());
                }
                if (context.getLevel() instanceof ServerLevel serverLevel) {
                    RemoteIndexerItem.setTiedName(stack, RemoteIndexerItem.profileName(serverLevel.getServer(), tied));
                }
                player.displayClientMessage(Component.translatable("item.repindex.remote_terminal.linked"), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }

        // These binders run for any click, sneaking or not, and only a result that consumes the
        // action ends the method.
        if (ModList.get().isLoaded("toms_storage")) {
            InteractionResult toms = TomsTerminals.bind(context);
            if (toms.consumesAction()) {
                return toms;
            }
        }
        if (ModList.get().isLoaded("refinedstorage")) {
            InteractionResult rs = RsFallbackLink.bind(context);
            if (rs.consumesAction()) {
                return rs;
            }
        }
        // Transfers the item's stored links into an already placed terminal; each link is written
        // only when present on the item, so e.g. an item holding just an RS link leaves the
        // block's AE2 and Tom's links as they were.
        if (player != null && player.isShiftKeyDown()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof RemoteTerminalBlockEntity terminal) {
            GlobalPos ae2 = ae2Link(context.getItemInHand());
            GlobalPos rs = rsLink(context.getItemInHand());
            GlobalPos toms = tomsLink(context.getItemInHand());
            // With no links on the item this branch does nothing and the click falls through to
            // placement.
            if (ae2 != null || rs != null || toms != null) {
                if (!context.getLevel().isClientSide) {
                    if (ae2 != null) {
                        terminal.setAe2Link(ae2);
                    }
                    if (rs != null) {
                        terminal.setRsLink(rs);
                    }
                    if (toms != null) {
                        terminal.setTomsLink(toms);
                    }
                    player.displayClientMessage(Component.translatable("item.repindex.remote_terminal.linked"), true);
                }
                return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
            }
        }
        return super.useOn(context);
    }

    /**
     * Returns null when no AE2 link component is set.
     */
    public static GlobalPos ae2Link(ItemStack stack) {
        return stack.get(RepindexRegistry.AE2_LINK.get());
    }

    /**
     * Null clears the component so ae2Link then returns null and the tooltip shows "unlinked".
     */
    public static void setAe2Link(ItemStack stack, GlobalPos pos) {
        if (pos == null) {
            stack.remove(RepindexRegistry.AE2_LINK.get());
        } else {
            stack.set(RepindexRegistry.AE2_LINK.get(), pos);
        }
    }

    public static GlobalPos rsLink(ItemStack stack) {
        return stack.get(RepindexRegistry.RS_LINK.get());
    }

    public static void setRsLink(ItemStack stack, GlobalPos pos) {
        if (pos == null) {
            stack.remove(RepindexRegistry.RS_LINK.get());
        } else {
            stack.set(RepindexRegistry.RS_LINK.get(), pos);
        }
    }

    /**
     * Tom's links are stored by the compat class, so reading and writing go through it rather than
     * a component here.
     */
    public static GlobalPos tomsLink(ItemStack stack) {
        return TomsTerminals.link(stack);
    }

    public static void setTomsLink(ItemStack stack, GlobalPos pos) {
        TomsTerminals.setLink(stack, pos);
    }

    /**
     * Adds the owner name, the indexer link, then AE2 and RS lines only when those mods are
     * loaded, so a pack without them shows no storage lines for them; the AE2 and RS lines show
     * coordinates without the dimension.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        String name = RemoteIndexerItem.tiedName(stack);
        if (!name.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.repindex.remote_terminal.owner", name));
        }
        GlobalPos bind = RemoteIndexerItem.bind(stack);
        if (bind == null) {
            tooltip.add(Component.translatable("tooltip.repindex.remote_terminal.unlinked"));
        } else {
            tooltip.add(Component.translatable("tooltip.repindex.remote_indexer.linked",
                    bind.pos().getX(), bind.pos().getY(), bind.pos().getZ(), bind.dimension().location().toString()));
        }
        if (ModList.get().isLoaded("ae2")) {
            GlobalPos ae2 = ae2Link(stack);
            tooltip.add(ae2 == null
                    ? Component.translatable("tooltip.repindex.remote_terminal.ae2.unlinked")
                    : Component.translatable("tooltip.repindex.remote_terminal.ae2.linked",
                        ae2.pos().getX(), ae2.pos().getY(), ae2.pos().getZ()));
        }
        if (ModList.get().isLoaded("refinedstorage")) {
            GlobalPos rs = rsLink(stack);
            tooltip.add(rs == null
                    ? Component.translatable("tooltip.repindex.remote_terminal.rs.unlinked")
                    : Component.translatable("tooltip.repindex.remote_terminal.rs.linked",
                        rs.pos().getX(), rs.pos().getY(), rs.pos().getZ()));
        }
        // Called whether or not Tom's Storage is loaded.
        TomsTerminals.addTooltip(stack, tooltip);
    }
}
