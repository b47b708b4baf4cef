// Stand-in for Refined Storage 2's NetworkComponent (com.refinedmods.refinedstorage.api.network): a part of a network, looked up by type.
package com.refinedmods.refinedstorage.api.network;

public interface NetworkComponent {
}
