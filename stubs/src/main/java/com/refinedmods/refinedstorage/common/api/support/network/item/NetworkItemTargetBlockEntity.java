// Stand-in for Refined Storage 2's NetworkItemTargetBlockEntity (com.refinedmods.refinedstorage.common.api.support.network.item): a block that links network items.
package com.refinedmods.refinedstorage.common.api.support.network.item;

import com.refinedmods.refinedstorage.api.network.Network;

public interface NetworkItemTargetBlockEntity {
    Network getNetworkForItem();
}
