// Stand-in for Refined Storage 2's Action (com.refinedmods.refinedstorage.api.core): simulate or really execute.
package com.refinedmods.refinedstorage.api.core;

public enum Action {
    EXECUTE,
    SIMULATE
}
