// Stand-in for Refined Storage 2's Network (com.refinedmods.refinedstorage.api.network): a network giving its components by type.
package com.refinedmods.refinedstorage.api.network;

public interface Network {
    <T extends NetworkComponent> T getComponent(Class<T> componentType);
}
