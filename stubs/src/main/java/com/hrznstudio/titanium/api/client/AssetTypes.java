// Stand-in for Titanium's AssetTypes (com.hrznstudio.titanium.api.client): only the asset types repindex uses.
package com.hrznstudio.titanium.api.client;

import com.hrznstudio.titanium.api.client.assets.types.IBackgroundAsset;

public final class AssetTypes {
    public static final IAssetType<IBackgroundAsset> BACKGROUND = new AssetType<>(IBackgroundAsset.class);
    public static final IAssetType<IAsset> SLOT = new AssetType<>(IAsset.class);

    private AssetTypes() {}

    private record AssetType<T extends IAsset>(Class<T> getAssetClass) implements IAssetType<T> {
    }
}
