// Stand-in for Refined Storage 2's importer block entity (com.refinedmods.refinedstorage): each tick moves a stack from the inventory it faces into network storage.
package com.refinedmods.refinedstorage.common.network;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class ImporterBlockEntity extends NodeBlockEntity {
    public ImporterBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override
    void tick() {
        Direction facing = getBlockState().getValue(NodeBlock.FACING);
        IItemHandler from = level.getCapability(Capabilities.ItemHandler.BLOCK, worldPosition.relative(facing), facing.getOpposite());
        NodeNetwork network = network();
        if (from == null || network == null) return;
        // This stub has no filter and takes from any slot the network accepts, unlike Refined
        // Storage 2's importer, whose filter decides which resources it takes.
        for (int slot = 0; slot < from.getSlots(); slot++) {
            ItemStack offered = from.extractItem(slot, 64, true);
            if (offered.isEmpty()) continue;
            long room = network.insert(ItemResource.ofItemStack(offered), offered.getCount(), Action.SIMULATE, Actor.EMPTY);
            if (room <= 0) continue;
            ItemStack taken = from.extractItem(slot, (int) room, false);
            network.insert(ItemResource.ofItemStack(taken), taken.getCount(), Action.EXECUTE, Actor.EMPTY);
            return;
        }
    }
}
