// Stand-in for Titanium's BasicScreenAddon (com.hrznstudio.titanium.client.screen.addon): a positioned screen addon.
package com.hrznstudio.titanium.client.screen.addon;

import com.hrznstudio.titanium.api.client.IScreenAddon;

public abstract class BasicScreenAddon implements IScreenAddon {
    private final int posX;
    private final int posY;

    protected BasicScreenAddon(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public int getPosX() { return posX; }

    public int getPosY() { return posY; }

    public abstract int getXSize();

    public abstract int getYSize();
}
