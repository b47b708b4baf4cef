// Stand-in for Refined Storage 2's RootStorage (com.refinedmods.refinedstorage.api.storage.root): a network's storage combining sources.
package com.refinedmods.refinedstorage.api.storage.root;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Storage;

public interface RootStorage extends Storage {
    void addSource(Storage source);

    void removeSource(Storage source);

    default long get(ResourceKey resource) {
        long total = 0;
        for (ResourceAmount amount : getAll()) if (amount.resource().equals(resource)) total += amount.amount();
        return total;
    }
}
