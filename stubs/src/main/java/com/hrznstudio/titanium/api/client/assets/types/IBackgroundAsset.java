// Stand-in for Titanium's IBackgroundAsset (com.hrznstudio.titanium.api.client.assets.types): a GUI background.
package com.hrznstudio.titanium.api.client.assets.types;

import com.hrznstudio.titanium.api.client.IAsset;

import java.awt.Point;

public interface IBackgroundAsset extends IAsset {
    Point getInventoryPosition();

    Point getHotbarPosition();
}
