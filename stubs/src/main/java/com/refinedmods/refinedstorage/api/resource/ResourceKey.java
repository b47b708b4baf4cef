// Stand-in for Refined Storage 2's ResourceKey (com.refinedmods.refinedstorage.api.resource): identifies a storable resource by value.
package com.refinedmods.refinedstorage.api.resource;

public interface ResourceKey {
}
