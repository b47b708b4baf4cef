// Stand-in for Refined Storage 2's PatternType (com.refinedmods.refinedstorage.api.autocrafting): internal or external pattern.
package com.refinedmods.refinedstorage.api.autocrafting;

public enum PatternType {
    INTERNAL,
    EXTERNAL
}
