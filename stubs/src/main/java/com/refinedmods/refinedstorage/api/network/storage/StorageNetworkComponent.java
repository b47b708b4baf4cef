// Stand-in for Refined Storage 2's StorageNetworkComponent (com.refinedmods.refinedstorage.api.network.storage): the network's root storage.
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.network.NetworkComponent;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

public interface StorageNetworkComponent extends NetworkComponent, RootStorage {
}
