// Stand-in for Refined Storage 2's Actor (com.refinedmods.refinedstorage.api.storage): names who performs a storage operation.
package com.refinedmods.refinedstorage.api.storage;

@FunctionalInterface
public interface Actor {
    Actor EMPTY = () -> "Empty";

    String getName();
}
