// Stand-in for Refined Storage 2's Storage (com.refinedmods.refinedstorage.api.storage): lists, inserts and extracts resources.
package com.refinedmods.refinedstorage.api.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Collection;

public interface Storage {
    Collection<ResourceAmount> getAll();

    long getStored();

    long insert(ResourceKey resource, long amount, Action action, Actor actor);

    long extract(ResourceKey resource, long amount, Action action, Actor actor);
}
