// Stand-in for Refined Storage 2's CancellationToken (com.refinedmods.refinedstorage.api.autocrafting.calculation): stops a calculation.
package com.refinedmods.refinedstorage.api.autocrafting.calculation;

public class CancellationToken {
    public static final CancellationToken NONE = new CancellationToken();

    private volatile boolean cancelled;

    public void cancel() {
        if (this != NONE) cancelled = true;
    }

    public boolean isCancelled() { return cancelled; }
}
