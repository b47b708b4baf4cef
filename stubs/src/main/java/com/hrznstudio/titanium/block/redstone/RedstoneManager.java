// Stand-in for Titanium's RedstoneManager (com.hrznstudio.titanium.block.redstone): a tile's chosen redstone action.
package com.hrznstudio.titanium.block.redstone;

public class RedstoneManager<T extends Enum<T>> {
    private final boolean startsOnChange;
    private T action;
    private boolean changed;

    public RedstoneManager(T action, boolean startsOnChange) {
        this.action = action;
        this.startsOnChange = startsOnChange;
    }

    public T getAction() { return action; }

    /**
     * Nothing in this stub ever sets changed to true, so a manager built with startsOnChange never
     * reports that it should work; Titanium's manager raises that flag when the redstone input it
     * is given changes.
     */
    public boolean shouldWork() { return !startsOnChange || changed; }

    public void finish() { changed = false; }
}
