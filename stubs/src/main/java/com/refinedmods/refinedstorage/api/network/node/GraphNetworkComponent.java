// Stand-in for Refined Storage 2's GraphNetworkComponent (com.refinedmods.refinedstorage.api.network.node): the network's containers.
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.api.network.NetworkComponent;

import java.util.Set;

public interface GraphNetworkComponent extends NetworkComponent {
    <T> Set<T> getContainers(Class<T> container);
}
