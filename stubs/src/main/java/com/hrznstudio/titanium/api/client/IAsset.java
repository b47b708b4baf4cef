// Stand-in for Titanium's IAsset (com.hrznstudio.titanium.api.client): a textured area of a GUI sheet.
package com.hrznstudio.titanium.api.client;

import java.awt.Rectangle;

import net.minecraft.resources.ResourceLocation;

public interface IAsset {
    Rectangle getArea();

    ResourceLocation getResourceLocation();
}
