// Stand-in for Refined Storage 2's disk drive block entity (com.refinedmods.refinedstorage): a storage disk on the network, holding resources and their amounts.
package com.refinedmods.refinedstorage.common.network;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DiskDriveBlockEntity extends NodeBlockEntity implements Storage {
    private final Map<ResourceKey, Long> stored = new LinkedHashMap<>();

    public DiskDriveBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override
    public Collection<ResourceAmount> getAll() { return stored.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList(); }

    @Override
    public long getStored() { return stored.values().stream().mapToLong(Long::longValue).sum(); }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        // Every amount is accepted in this stub, with no disk or capacity limit, and the full
        // amount is returned; a Refined Storage 2 disk drive accepts only what its disks have room
        // for.
        if (action == Action.EXECUTE) stored.merge(resource, amount, Long::sum);
        return amount;
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long have = stored.getOrDefault(resource, 0L), taken = Math.min(have, amount);
        if (action == Action.EXECUTE && taken > 0) {
            if (taken == have) stored.remove(resource);
            else stored.put(resource, have - taken);
        }
        return taken;
    }
}
