// Stand-in for Refined Storage 2's CancellationToken (com.refinedmods.refinedstorage.api.autocrafting.calculation): stops a calculation.
package com.refinedmods.refinedstorage.api.autocrafting.calculation;

public class CancellationToken {
    public static final CancellationToken NONE = new CancellationToken();
}
